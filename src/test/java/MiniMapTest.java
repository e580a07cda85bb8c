/*
 * Opens the mini map from play with '*' and checks the visited flags, scrolling and each way out.
 * GameData.isFlag is called with a cell index and 11, and the start cell is the only one set at
 * first.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** '*' shows the map of visited cells; the arrows scroll it; '*' or RSK returns; LSK the system menu. */
public class MiniMapTest extends PlayTestBase {
    /**
     * The map counts as ready only when mode is 0 and transitionPhase reaches 100, which the
     * scroll checks need.
     */
    private Object openMap() throws Exception {
        game.tap(GameHarness.STAR);
        GameHarness.waitFor("map", () -> game.playState() == 3, 5000);
        Object map = GameHarness.read(game.scene(), "subStateLoad");
        GameHarness.waitFor("chart", () -> GameHarness.intOf(map, "mode") == 0
                && GameHarness.intOf(map, "transitionPhase") == 100, 5000);
        return map;
    }

    @Test
    public void mapScrollsAndReturnsWithStarOrRsk() throws Exception {
        game = GameHarness.play();
        assertTrue("start cell visited", (Boolean) game.call("GameData", "isFlag", null, 0, 11));
        assertFalse((Boolean) game.call("GameData", "isFlag", null, 1, 11));
        Object map = openMap();
        int y = GameHarness.intOf(map, "scrollY");
        game.hold(GameHarness.DOWN, 500);
        assertTrue("scrolled down", GameHarness.intOf(map, "scrollY") > y);
        game.hold(GameHarness.UP, 300);
        // The UP hold is shorter than the DOWN hold, so the check only requires scrollY to come
        // back within 20 of where it started.
        assertTrue("scrolled back up", GameHarness.intOf(map, "scrollY") < y + 20);
        game.tap(GameHarness.STAR);
        GameHarness.waitFor("play", () -> game.playState() == 1, 5000);
        openMap();
        game.tap(GameHarness.RSK);
        GameHarness.waitFor("play", () -> game.playState() == 1, 5000);
        openMap();
        // LSK opens the system menu on top of the map: playState stays 3 while menuScreen() finds
        // the menu through the map's transportPanel.
        game.tap(GameHarness.LSK);
        GameHarness.waitFor("system menu", () -> game.menuScreen() == 30, 5000);
        assertEquals(3, game.playState());
    }
}
