/*
 * Plays looping music from clips packed in the resource sound.bin, holding one Player per clip.
 * play reloads every clip, remembers the requested ID and starts that Player looping at a fixed
 * volume. stop halts it and releases all players; pause stops while noting whether music was
 * running, and resume replays the remembered ID only after such a pause. Playback state lives in
 * static fields shared by all callers.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

public static boolean playing = false;

public static boolean resumePending = false;

private static Player[] players;

private static Player player_cur;

private static int playingSoundID;

private static VolumeControl vc = null;

private static int VOLUME = 60; // 音量

/**
 * 加载音乐
 */

public static void load() {
	// If reading or building a player fails partway, players keeps the clips already built and
	// later entries stay null.
	try {
		releasePlayers();

		DataInputStream data_ips = ImageLoader.openResource( "sound.bin" );

		// Header: an unsigned short clip count, then count+1 int offsets. Clip i is
		// offsets[i+1]-offsets[i] bytes long, and the clip bytes follow back to back, so offsets
		// 0, 100, 250 give clips of 100 and 150 bytes.
		int count = data_ips.readUnsignedShort();

		int[] offsets = new int[count + 1];

		for( int i = 0; i <= count; ++i ) {

			offsets[i] = data_ips.readInt();
		}

		players = new Player[count];

		for( int i = 0; i < count; ++i ) {

			byte[] midi = new byte[offsets[( i + 1 )] - offsets[i]];

			data_ips.readFully( midi );

			ByteArrayInputStream buffer;

			if( i < 0 ) {

				buffer = new ByteArrayInputStream( midi );
				players[i] = Manager.createPlayer( buffer, "audio/x-wav" );
				;
			}
			else {

				buffer = new ByteArrayInputStream( midi );
				players[i] = Manager.createPlayer( buffer, "audio/midi" );
			}

			// Players are realized here, so play usually only has to prefetch and start them.
			players[i].realize();
			buffer.close();
		}

		data_ips.close();
	}
	catch( Exception e ) {

		// ---------------------------------------------------
		// 忽略所有音乐初始化的异常
		// ---------------------------------------------------
	}

}

private static void releasePlayers() {
	if( players != null ) {
		for( int i = players.length - 1; i >= 0; --i ) {
			if( players[i] != null ) {
				players[i].close();
				players[i] = null;
			}
		}
		players = null;
	}
	player_cur = null;
}

/**
 * 播放音乐
 */

public static void play(int id) {

	// Each call rebuilds all players from sound.bin, which also sets player_cur to null.
	load();

	new StringBuffer().append( "soundID " + id + " overflows" +
			" in CGame.PlaySound" ).toString();

	new StringBuffer().append( "soundID " + id + " has not been loaded" )
			.toString();

	// Recorded before playback is tried, so resume replays this ID even if starting it failed.
	playingSoundID = id;

	try {
		// --------------------------------------------------------
		// 不需再次演奏现在正播放的同样音效
		// --------------------------------------------------------

		// A clip that failed to load leaves players or its entry null; the catch below then
		// skips playing it.
		if( player_cur == players[id]
				&& player_cur.getState() == Player.STARTED ) {
			return;
		}

		player_cur = players[id];

		if( player_cur.getState() == Player.UNREALIZED ) {
			player_cur.realize();
		}

		if( player_cur.getState() == Player.REALIZED ) {
			player_cur.prefetch();
		}

		player_cur.setLoopCount( -1 ); // 循环播放
		player_cur.start();

		playing = true;

		vc = null;

		// If the player offers no VolumeControl, setLevel throws, and the catch ends play with the
		// clip already started and playing true.
		vc = ( ( VolumeControl ) player_cur
				.getControl( "VolumeControl" ) );

		vc.setLevel( VOLUME );
	}
	catch( Exception e ) {

	}
}

/**
 * 停止播放当前歌曲
 */

public static void stop() {

	try {

		// playing is cleared first, so pause has to read it before calling stop.
		playing = false;

		if( player_cur == null )
			return;

		if( player_cur.getState() == Player.STARTED ) {

			player_cur.stop();
		}

		if( player_cur.getState() == Player.PREFETCHED ) {

			player_cur.deallocate();
		}

		player_cur = null;

		vc = null;

		// Every player is closed here, so the next play must reload sound.bin.
		releasePlayers();

		System.gc(); // 手动释放内存

	}
	catch( Exception e ) {

	}
}

/**
 * 暂停当前歌曲
 */

public static void pause() {

	// ---------------------------------------------------
	// 如果应用程序不在播放状态，就不做暂停处理
	// ---------------------------------------------------

	if( playing ) {
		// Only a pause during playback arms resume; pausing while silent leaves resume doing
		// nothing.
		resumePending = true;
	}

	stop();
}

/**
 * 解除暂停
 */

public static void resume() {

	// ---------------------------------------------------
	// 如果应用程序没有被暂停，就不做解除暂停处理
	// ---------------------------------------------------

	if( !resumePending )
		return;

	// ---------------------------------------------------
	// 再次播放前面演奏的音乐
	// ---------------------------------------------------

	play( playingSoundID );

	// Cleared after play, so a second resume without another pause does nothing.
	resumePending = false;
}
}
