/*
 * Saves at the statue at x 88 with 321 gold, then loads that slot twice: once from the title and
 * once from the system menu opened in play. Each load must bring gold back to 321. After the first
 * load the player must stand at posX 112. On the load list the first row's label must start with
 * "Lv1", and picking the empty second row only shows a message and returns to the list.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Saving at the statue writes the slot; Load resumes it, from the title and from play. */
public class SaveLoadTest extends PlayTestBase {
    @Test
    public void statueSavesAndLoadResumesFromTitleAndFromPlay() throws Exception {
        game = GameHarness.play();
        assertFalse(game.slotInUse(0));
        game.set("GameState", "gold", 321);
        game.walkTo(88);
        game.tap(GameHarness.UP);
        game.waitDialog(113);
        assertEquals("Save game?", game.string(100));
        game.tap(GameHarness.FIRE);
        game.waitDialog(106);
        assertTrue(game.slotInUse(0));
        game.tap(GameHarness.FIRE);
        game.waitDialog(100);
        // Gold is changed after saving, so the 321 read after each load can only come from the
        // saved slot.
        game.set("GameState", "gold", 5);

        game.quitToTitle();
        assertEquals("Load is preselected", 1, game.menuRow());
        game.openMenuEntry(1, 12);
        Object[][] cells = (Object[][]) GameHarness.read(GameHarness.read(game.mainScreen(), "menu"), "cells");
        String label = (String) GameHarness.read(GameHarness.read(cells[0][0], "text"), "text");
        assertTrue(label, label.startsWith("Lv1"));
        game.tap(GameHarness.DOWN);
        game.tap(GameHarness.FIRE);
        GameHarness.waitFor("empty slot message", () -> GameHarness.intOf(game.mainScreen(), "transitionState") == 116, 5000);
        game.tap(GameHarness.FIRE);
        GameHarness.waitFor("back to the list", () -> GameHarness.intOf(game.mainScreen(), "transitionState") == 100, 5000);
        // UP moves back from the empty second row to the saved first row before FIRE loads it.
        game.tap(GameHarness.UP);
        game.tap(GameHarness.FIRE);
        game.enterPlay();
        assertEquals(321, game.getInt("GameState", "gold"));
        assertEquals("the centre of the saved cell", 112, game.playerInt("posX"));

        game.set("GameState", "gold", 7);
        game.tap(GameHarness.LSK);
        GameHarness.waitFor("system menu", () -> game.playState() == 4 && game.menuScreen() == 30, 5000);
        game.openMenuEntry(1, 12);
        game.tap(GameHarness.FIRE);
        game.enterPlay();
        assertEquals("loaded again from play", 321, game.getInt("GameState", "gold"));
    }
}
