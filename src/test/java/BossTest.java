/*
 * Plays from the start through the right edge to the boss, then forces magic, spirit and defence
 * values so the boss's HP field baseDamage falls from 150 to zero. It then checks the victory
 * dialog, the ending text on the splash scene reached at state 9, and the return to state 7.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The boss's HP bar empties, its message and the ending text follow, then the main menu. */
public class BossTest extends PlayTestBase {
    @Test
    public void beatingTheBossShowsTheEndingThenTheMenu() throws Exception {
        game = GameHarness.play();
        game.crossEdge(GameHarness.RIGHT);
        Object boss = game.get("SceneManager", "boss");
        assertEquals(150, GameHarness.intOf(boss, "baseDamage"));
        game.set("GameState", "magicCurrent", 1000);
        game.walkTo(62);
        game.tap(GameHarness.FIRE);
        Thread.sleep(600);
        game.tap(GameHarness.FIRE);
        Thread.sleep(600);
        game.walkTo(121);
        game.set("GameState", "defenseTotal", 100);
        // Spirit is refilled to 40 before each '0' tap, and the loop stops once baseDamage reaches
        // 0 or after 40 taps, so a stalled fight fails the next assert.
        for (int i = 0; i < 40 && GameHarness.intOf(boss, "baseDamage") > 0; i++) {
            game.set("GameState", "spiritCurrent", 40);
            game.tap('0');
            Thread.sleep(400);
        }
        assertTrue("boss beaten", GameHarness.intOf(boss, "baseDamage") <= 0);
        // Dialog 119 must appear, and string 103 holds its victory message.
        game.waitDialog(119);
        assertEquals("The boss is beaten!", game.string(103));
        game.tap(GameHarness.FIRE);
        game.waitState(9);
        Object splash = game.scene();
        assertEquals("ending text", "The boss is beaten. Peace returns. The end.",
                GameHarness.read(GameHarness.read(splash, "titleText"), "text"));
        game.waitState(7);
    }
}
