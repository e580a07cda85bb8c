import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** J12: FIRE at the sign opens its text; FIRE closes it. */
public class SignTest {
    private GameHarness game;

    @After
    public void stop() throws Exception {
        if (game != null) game.stop();
    }

    @Test
    public void signOpensAndClosesItsText() throws Exception {
        game = GameHarness.start();
        game.toMainMenu(false);
        game.newGame(0);
        game.walkTo(56);
        game.tap(GameHarness.FIRE);
        game.waitDialog(112);
        assertEquals("sign text", 11, GameHarness.intOf(game.scene(), "selectedItem"));
        game.tap(GameHarness.FIRE);
        game.waitDialog(100);
        assertEquals(1, game.playState());
    }
}
