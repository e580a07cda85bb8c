/*
 * Boots the MIDlet with music on and checks the title state, the resources, the music player and
 * the menu's first-visit flag.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Boot, title, music prompt, button animation, "press any key", main menu. */
public class LaunchTest extends PlayTestBase {
    @Test
    public void bootsThroughTitleAndMusicPromptToMainMenu() throws Exception {
        game = GameHarness.start();
        // State 5 is the title with the music prompt.
        GameHarness.waitFor("title", () -> game.getInt("GameCanvas", "state") == 5, 20000);
        assertNotNull("resources loaded at boot", game.get("GameData", "props"));
        game.toMainMenu(true);
        GameHarness.waitFor("music", () -> (Boolean) game.get("SoundPlayer", "playing"), 5000);
        Object player = game.get("SoundPlayer", "player_cur");
        // 400 is Player.STARTED in the MIDP media API.
        assertEquals("clip 0 started", 400, ((javax.microedition.media.Player) player).getState());
        assertFalse("first visit shown", (Boolean) game.get("MainScreen", "firstVisit"));
    }
}
