import static org.junit.Assert.*;

import org.junit.Test;

/** J7 and J8: More requests MoreURL; Exit asks twice, requests QuitURL and ends the MIDlet. */
public class MoreAndExitTest extends PlayTestBase {
    @Test
    public void moreRequestsItsAddressAndComesBack() throws Exception {
        game = GameHarness.start();
        game.toMainMenu(false);
        game.tap(GameHarness.DOWN);
        game.tap(GameHarness.DOWN);
        game.tap(GameHarness.FIRE);
        GameHarness.waitFor("back on the menu", () -> game.menuScreen() == 30, 5000);
        String more = (String) game.call("ImageLoader", "lookupEntry", null, "MoreURL");
        assertFalse("MoreURL names an address", more.isEmpty());
        assertEquals(more, game.requests.get(0));
        assertEquals("More stays highlighted", 2, game.menuRow());
    }

    @Test
    public void exitTakesTwoStepsThenEndsTheMidlet() throws Exception {
        game = GameHarness.start();
        game.toMainMenu(false);
        game.openMenuEntry(6, 17);
        game.tap(GameHarness.RSK);
        GameHarness.waitFor("second step", () -> ((Number) GameHarness.read(game.scene(), "subState")).intValue() == 1, 5000);
        assertNotNull(game.get("Main", "instance"));
        game.tap(GameHarness.FIRE);
        GameHarness.waitFor("MIDlet ended", () -> game.get("Main", "instance") == null, 5000);
        String quit = (String) game.call("ImageLoader", "lookupEntry", null, "QuitURL");
        assertFalse("QuitURL names an address", quit.isEmpty());
        assertEquals(quit, game.requests.get(0));
        assertFalse(game.requests.contains(game.call("ImageLoader", "lookupEntry", null, "MoreURL")) && game.requests.size() > 1);
    }
}
