/*
 * Opens the system menu from play with LSK and turns sound on through entry 2. It opens a help
 * text, backs out twice with RSK and returns to play from row 0. The same menu opened from the
 * character menu returns to the overview from row 0. Its entry 4 asks about going to the title:
 * LSK declines, and RSK accepts, ending at the main menu after state 7.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The system menu from play and from the character menu: return, sound, help, back to the title. */
public class SystemMenuTest extends PlayTestBase {
    @Test
    public void systemMenuReturnsSoundHelpAndTitle() throws Exception {
        game = GameHarness.play();
        game.tap(GameHarness.LSK);
        GameHarness.waitFor("system menu", () -> game.playState() == 4 && game.menuScreen() == 30, 5000);
        game.openMenuEntry(2, 14);
        game.tap(GameHarness.UP);
        game.tap(GameHarness.FIRE);
        GameHarness.waitFor("menu", () -> game.menuScreen() == 30, 5000);
        assertTrue("sound on from play", (Boolean) game.get("SoundPlayer", "playing"));
        game.openMenuEntry(3, 15);
        game.tap(GameHarness.FIRE);
        GameHarness.waitFor("help text", () -> game.menuScreen() == 32, 5000);
        game.tap(GameHarness.RSK);
        GameHarness.waitFor("topics", () -> game.menuScreen() == 15, 5000);
        game.tap(GameHarness.RSK);
        GameHarness.waitFor("menu", () -> game.menuScreen() == 30, 5000);
        game.pointTo(0);
        game.tap(GameHarness.FIRE);
        GameHarness.waitFor("back to play", () -> game.playState() == 1, 5000);

        // openCharPage(11) is expected to show the system menu, screen 30, rather than a character
        // page.
        game.openCharPage(11);
        GameHarness.waitFor("system menu in the character menu", () -> game.menuScreen() == 30, 5000);
        game.pointTo(0);
        game.tap(GameHarness.FIRE);
        GameHarness.waitFor("back to the overview", () -> game.charPage() == 10, 5000);
        game.openCharPage(11);
        game.openMenuEntry(4, 24);
        game.tap(GameHarness.LSK);
        GameHarness.waitFor("title question declined", () -> game.menuScreen() == 30, 5000);
        game.openMenuEntry(4, 24);
        game.tap(GameHarness.RSK);
        game.waitState(7);
        GameHarness.waitFor("main menu", () -> game.menuScreen() == 30, 10000);
    }
}
