/*
 * Walks to the sign at x 56 and opens it with FIRE, expecting dialog 112 and selectedItem 11, then
 * closes it with FIRE and expects play state 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** FIRE at the sign opens its text; FIRE closes it. */
public class SignTest extends PlayTestBase {
    @Test
    public void signOpensAndClosesItsText() throws Exception {
        game = GameHarness.play();
        game.walkTo(56);
        game.tap(GameHarness.FIRE);
        game.waitDialog(112);
        assertEquals("sign text", 11, GameHarness.intOf(game.scene(), "selectedItem"));
        game.tap(GameHarness.FIRE);
        game.waitDialog(100);
        assertEquals(1, game.playState());
    }
}
