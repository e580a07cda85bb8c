/*
 * Crosses the right edge into area 1, where the player must enter at posX 32 and a boss must
 * exist. It then uses the statue at x 56: the map opens in pick mode on area 1, RIGHT selects area
 * 0, and two FIRE taps confirm the warp. The player then stands at posX 112 in area 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The area edge loads the next area; the teleport statue warps to a visited point. */
public class TravelTest extends PlayTestBase {
    @Test
    public void edgeLoadsTheNextAreaAndTheStatueWarpsBack() throws Exception {
        game = GameHarness.play();
        game.crossEdge(GameHarness.RIGHT);
        assertEquals(1, game.getInt("GameData", "curLevel"));
        assertEquals("enters at the left", 32, game.playerInt("posX"));
        assertNotNull("the boss of the second area", game.get("SceneManager", "boss"));

        game.walkTo(56);
        game.tap(GameHarness.UP);
        GameHarness.waitFor("map in pick mode", () -> game.playState() == 3, 5000);
        Object map = GameHarness.read(game.scene(), "subStateLoad");
        GameHarness.waitFor("pick mode", () -> GameHarness.intOf(map, "mode") == 1
                && GameHarness.intOf(map, "transitionPhase") == 100, 5000);
        assertEquals("starts on this area", 1, GameHarness.intOf(map, "selectedTransport"));
        // On this map RIGHT lowers selectedTransport from 1 to 0.
        game.tap(GameHarness.RIGHT);
        assertEquals("the first area", 0, GameHarness.intOf(map, "selectedTransport"));
        game.tap(GameHarness.FIRE);
        GameHarness.waitFor("warp here?", () -> GameHarness.intOf(map, "transitionPhase") == 118, 5000);
        Thread.sleep(200);
        game.tap(GameHarness.FIRE);
        GameHarness.waitFor("warped", () -> game.getInt("GameCanvas", "state") == 8 && game.playState() == 1
                && game.player() != null && game.getInt("GameData", "curLevel") == 0, 15000);
        Thread.sleep(300);
        assertEquals("centre of the first area", 112, game.playerInt("posX"));
    }
}
