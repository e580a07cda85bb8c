import static org.junit.Assert.*;

import org.junit.Test;

/** The Sound screen's rows start and stop the music. */
public class SoundMenuTest extends PlayTestBase {
    @Test
    public void onAndOffRowsStartAndStopTheMusic() throws Exception {
        game = GameHarness.start();
        game.toMainMenu(false);
        assertFalse((Boolean) game.get("SoundPlayer", "playing"));
        game.openMenuEntry(3, 14);
        assertEquals("Off is highlighted while silent", 1, game.menuRow());
        game.tap(GameHarness.UP);
        game.tap(GameHarness.FIRE);
        GameHarness.waitFor("menu", () -> game.menuScreen() == 30, 5000);
        assertTrue("On plays", (Boolean) game.get("SoundPlayer", "playing"));
        game.openMenuEntry(3, 14);
        assertEquals("On is highlighted while playing", 0, game.menuRow());
        game.tap(GameHarness.DOWN);
        game.tap(GameHarness.FIRE);
        GameHarness.waitFor("menu", () -> game.menuScreen() == 30, 5000);
        assertFalse("Off stops", (Boolean) game.get("SoundPlayer", "playing"));
    }

    /** Outside the MIDlet's class loader sound.bin is not found: playing then does nothing and throws nothing. */
    @Test
    public void aMissingSoundFilePlaysNothing() {
        SoundPlayer.play(0);
        assertFalse(SoundPlayer.playing);
    }
}
