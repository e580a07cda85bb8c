import static org.junit.Assert.*;

import org.junit.Test;

/** HP at 0 ends the game with a message; FIRE goes back to the main menu. */
public class GameOverTest extends PlayTestBase {
    @Test
    public void deathShowsGameOverAndReturnsToTheMenu() throws Exception {
        game = GameHarness.play();
        game.set("GameState", "magicCurrent", 10);
        game.press(GameHarness.RIGHT);
        try {
            game.waitDialog(120);
        } finally {
            game.release(GameHarness.RIGHT);
        }
        assertEquals(0, game.getInt("GameState", "magicCurrent"));
        game.tap(GameHarness.FIRE);
        game.waitState(7);
        GameHarness.waitFor("main menu", () -> game.menuScreen() == 30, 10000);
    }
}
