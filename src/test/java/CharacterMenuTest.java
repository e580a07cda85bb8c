/*
 * Checks the character menu's statistics page and the way back out of it. The test plants a kill
 * count, opens page 12, and joins every cell's text with '|' so that a label and its value read as
 * one string. It then goes back to play with RSK and checks that the play time in lastTime grew by
 * no more than the wall time the test took.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** RSK opens the overview with the hero's stats; the statistics page; RSK back to play. */
public class CharacterMenuTest extends PlayTestBase {
    @Test
    public void overviewAndStatisticsPage() throws Exception {
        game = GameHarness.play();
        // Both start values are taken before the sleep, so the final check can compare the growth
        // of lastTime with the real time that passed.
        long begun = System.currentTimeMillis(), playTime = (Long) game.get("GameData", "lastTime");
        Thread.sleep(2000);
        // The same field serves as the kill counter in FightTest, so the page is expected to show
        // 3 kills.
        game.set("GameData", "elapsed", 3L);
        game.openCharPage(12);
        Object[][] cells = (Object[][]) GameHarness.read(GameHarness.read(game.charMenu(), "mainLayout"), "cells");
        StringBuilder page = new StringBuilder();
        for (Object[] row : cells) {
            // Each text is followed by '|', so a label cell and its value cell read as "Kills|3|".
            for (Object c : row) page.append(GameHarness.read(GameHarness.read(c, "text"), "text")).append('|');
        }
        String text = page.toString();
        assertTrue(text, text.contains("Kills|3|"));
        // The start area is one of two areas, so the map share reads 50.
        assertTrue("one of two areas seen: " + text, text.contains("Map|50"));
        assertTrue(text, text.contains("Time|"));
        game.tap(GameHarness.RSK);
        GameHarness.waitFor("overview", () -> game.charPage() == 10, 5000);
        game.tap(GameHarness.RSK);
        GameHarness.waitFor("play", () -> game.playState() == 1, 5000);
        long counted = (Long) game.get("GameData", "lastTime") - playTime;
        assertTrue("play time counted once: " + counted, counted <= System.currentTimeMillis() - begun);
    }
}
