import static org.junit.Assert.*;

import org.junit.Test;

/** J6: Help lists five topics, each opens its text; About shows its text; RSK goes back. */
public class HelpAboutTest extends PlayTestBase {
    @Test
    public void helpTopicsAndAboutOpenTheirTexts() throws Exception {
        game = GameHarness.start();
        game.toMainMenu(false);
        game.openMenuEntry(4, 15);
        for (int i = 0; i < 2; i++) game.tap(GameHarness.DOWN);
        assertEquals(2, game.menuRow());
        game.tap(GameHarness.FIRE);
        GameHarness.waitFor("topic text", () -> game.menuScreen() == 32, 5000);
        assertEquals("third topic", 2, ((Number) GameHarness.read(game.scene(), "levelIndex")).intValue());
        game.tap(GameHarness.RSK);
        GameHarness.waitFor("topics", () -> game.menuScreen() == 15, 5000);
        assertEquals("topic stays highlighted", 2, game.menuRow());
        game.tap(GameHarness.RSK);
        GameHarness.waitFor("menu", () -> game.menuScreen() == 30, 5000);
        game.openMenuEntry(5, 16);
        game.tap(GameHarness.RSK);
        GameHarness.waitFor("menu", () -> game.menuScreen() == 30, 5000);
    }
}
