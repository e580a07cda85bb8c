/*
 * Checks the main menu entries that call platformRequest. The harness proxy records each requested
 * URL and returns false, so the emulator opens nothing. The expected URLs are read through
 * ImageLoader.lookupEntry in the game's loader.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** More requests MoreURL; Exit asks twice, requests QuitURL and ends the MIDlet. */
public class MoreAndExitTest extends PlayTestBase {
    /** The myjad.bin entry, which must name an address: platformRequest("") only cancels. */
    private String address(String key) throws Exception {
        // The key is looked up through the game's loader, so this is the same value the MIDlet
        // reads.
        String url = (String) game.call("ImageLoader", "lookupEntry", null, key);
        assertFalse(key + " names an address", url.isEmpty());
        return url;
    }

    @Test
    public void moreRequestsItsAddressAndComesBack() throws Exception {
        game = GameHarness.start();
        game.toMainMenu(false);
        // Two DOWN taps move from row 0 to row 2, More, and FIRE acts on it at once without
        // leaving the menu.
        game.tap(GameHarness.DOWN);
        game.tap(GameHarness.DOWN);
        game.tap(GameHarness.FIRE);
        GameHarness.waitFor("back on the menu", () -> game.menuScreen() == 30, 5000);
        assertEquals(address("MoreURL"), game.requests.get(0));
        assertEquals("More stays highlighted", 2, game.menuRow());
    }

    @Test
    public void exitTakesTwoStepsThenEndsTheMidlet() throws Exception {
        game = GameHarness.start();
        game.toMainMenu(false);
        // Row 6 is Exit, screen 17, where RSK moves to the second step, subState 1.
        game.openMenuEntry(6, 17);
        game.tap(GameHarness.RSK);
        GameHarness.waitFor("second step", () -> ((Number) GameHarness.read(game.scene(), "subState")).intValue() == 1, 5000);
        assertNotNull(game.get("Main", "instance"));
        game.tap(GameHarness.FIRE);
        // Main.instance becomes null when the MIDlet ends.
        GameHarness.waitFor("MIDlet ended", () -> game.get("Main", "instance") == null, 5000);
        assertEquals(address("QuitURL"), game.requests.get(0));
        // Fails only when MoreURL was requested and more than one request was made.
        assertFalse(game.requests.contains(game.call("ImageLoader", "lookupEntry", null, "MoreURL")) && game.requests.size() > 1);
    }
}
