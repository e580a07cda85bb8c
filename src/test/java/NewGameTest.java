/*
 * Checks that a new game in one slot leaves another slot's save alone, and that reusing an
 * occupied slot starts afresh. The test saves a game in slot 1, then starts a game in slot 0 and
 * saves it with 99 gold. It then picks slot 0 again, declines and then accepts the overwrite
 * question, and asserts zero gold, posX 32, slot 0 not in use and slot 1 still saved.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** New game in an empty slot; an occupied slot asks to overwrite and starts afresh there. */
public class NewGameTest extends PlayTestBase {
    @Test
    public void newGameKeepsOtherSlotsAndOverwriteStartsAfresh() throws Exception {
        game = GameHarness.start();
        game.toMainMenu(false);
        game.newGame(1);
        game.saveAtStatue();
        game.quitToTitle();

        game.newGame(0);
        assertEquals("intro text then play at the start", 32, game.playerInt("posX"));
        assertTrue("slot 1 keeps its save", game.slotInUse(1));
        game.set("GameState", "gold", 99);
        game.saveAtStatue();
        game.quitToTitle();

        game.openMenuEntry(0, 11);
        game.tap(GameHarness.FIRE);
        GameHarness.waitFor("overwrite?", () -> GameHarness.intOf(game.mainScreen(), "transitionState") == 117, 5000);
        // RSK declines the question: transitionState returns to 100 and the menu screen is still
        // 11, so FIRE on the same row asks again.
        game.tap(GameHarness.RSK);
        GameHarness.waitFor("back to the list", () -> GameHarness.intOf(game.mainScreen(), "transitionState") == 100, 5000);
        assertEquals(11, game.menuScreen());
        game.tap(GameHarness.FIRE);
        GameHarness.waitFor("overwrite?", () -> GameHarness.intOf(game.mainScreen(), "transitionState") == 117, 5000);
        game.tap(GameHarness.FIRE);
        game.enterPlay();
        assertEquals("fresh gold", 0, game.getInt("GameState", "gold"));
        assertEquals("fresh position", 32, game.playerInt("posX"));
        assertFalse("slot 0 records cleared", game.slotInUse(0));
        assertTrue("slot 1 still saved", game.slotInUse(1));
    }
}
