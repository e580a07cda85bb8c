/*
 * Moves the main menu's pointer and checks that returning from About keeps it on About. The
 * expected row numbers assume a fresh in-memory record store with no used slot.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The pointer moves with UP/DOWN, FIRE opens the entry, and coming back highlights it. */
public class MainMenuTest extends PlayTestBase {
    @Test
    public void pointerMovesOpensAndReturnsToTheEntryLeft() throws Exception {
        game = GameHarness.start();
        game.toMainMenu(false);
        assertEquals("New game is first when no slot is used", 0, game.menuRow());
        game.tap(GameHarness.DOWN);
        game.tap(GameHarness.DOWN);
        assertEquals(2, game.menuRow());
        game.tap(GameHarness.UP);
        assertEquals(1, game.menuRow());
        // Row 5 opens About, screen 16.
        game.openMenuEntry(5, 16);
        game.tap(GameHarness.RSK);
        GameHarness.waitFor("menu", () -> game.menuScreen() == 30, 5000);
        assertEquals("About stays highlighted", 5, game.menuRow());
        game.tap(GameHarness.UP);
        assertEquals("the pointer still moves", 4, game.menuRow());
        // Row 0 is New game, which opens slot selection on screen 11.
        game.openMenuEntry(0, 11);
    }
}
