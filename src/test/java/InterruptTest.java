/*
 * Checks that hiding the canvas stops the game loop and the music, and that showing it again waits
 * for a key. The test calls hideNotify and showNotify itself, as the platform would. It checks
 * paused, frameCount, waitingForKey and SoundPlayer.playing at each step. Music is turned on at
 * the prompt so that its stop and restart can be seen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** HideNotify pauses play and music; showNotify waits for a key, then both go on. */
public class InterruptTest extends PlayTestBase {
    @Test
    public void hiddenGamePausesAndResumesAfterAKey() throws Exception {
        game = GameHarness.start();
        game.toMainMenu(true);
        game.newGame(0);
        GameHarness.waitFor("music", () -> (Boolean) game.get("SoundPlayer", "playing"), 5000);
        Object canvas = game.get("Main", "canvas");
        game.call("GameCanvas", "hideNotify", canvas);
        assertTrue((Boolean) game.get("GameCanvas", "paused"));
        assertFalse("music stops", (Boolean) game.get("SoundPlayer", "playing"));
        // The first sleep lets a frame that was already running finish, so the count below
        // compares only paused time.
        Thread.sleep(200);
        long frame = ((Number) game.get("GameCanvas", "frameCount")).longValue();
        Thread.sleep(500);
        assertEquals("the loop is paused", frame, ((Number) game.get("GameCanvas", "frameCount")).longValue());
        game.call("GameCanvas", "showNotify", canvas);
        assertTrue("press any key", (Boolean) game.get("GameCanvas", "waitingForKey"));
        Thread.sleep(300);
        assertFalse("no music before the key", (Boolean) game.get("SoundPlayer", "playing"));
        // The x taken here shows whether the RIGHT press that ends the wait moved the player.
        int x = game.playerInt("posX");
        game.press(GameHarness.RIGHT);
        Thread.sleep(300);
        game.release(GameHarness.RIGHT);
        Thread.sleep(200);
        assertFalse((Boolean) game.get("GameCanvas", "waitingForKey"));
        assertEquals("the key that ends the wait is not played", x, game.playerInt("posX"));
        GameHarness.waitFor("music resumes", () -> (Boolean) game.get("SoundPlayer", "playing"), 5000);
        // A second RIGHT press after the wait has ended has to move the player.
        game.press(GameHarness.RIGHT);
        try {
            GameHarness.waitFor("play goes on", () -> game.playerInt("posX") > x, 5000);
        } finally {
            game.release(GameHarness.RIGHT);
        }
    }
}
