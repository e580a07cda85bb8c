/*
 * Kills three enemies and collects what each drops. After two FIRE taps near x 108, gold appears
 * at 136, and walking onto it raises gold to 500 with a message and no menu-button hint. The next
 * kill drops a potion at 160 that adds exactly one to the first prop's progress. In the next area
 * a kill drops armour at 90, whose prop turns looping and sets hintVisible.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Enemies drop gold, potions and gear; touching a drop collects it with a message; gear blinks the menu button. */
public class PickupTest extends PlayTestBase {
    @Test
    public void goldAndPotionDropsAreCollected() throws Exception {
        game = GameHarness.play();
        game.set("GameState", "magicCurrent", 1000);
        game.walkTo(108);
        game.tap(GameHarness.FIRE);
        Thread.sleep(600);
        game.tap(GameHarness.FIRE);
        GameHarness.waitFor("gold drop", () -> game.object(90, 136) != null, 5000);
        // The gold is only walked onto after pausedForAnimation clears; the test labels this pause
        // the level-up pause.
        GameHarness.waitFor("level-up pause over", () -> !(Boolean) game.get("GameScreen", "pausedForAnimation"), 5000);
        game.walkTo(136);
        GameHarness.waitFor("gold collected", () -> game.getInt("GameState", "gold") == 500, 5000);
        assertTrue(game.messages().contains(game.string(85) + "Gold"));
        assertFalse("gold leaves the menu button alone", (Boolean) game.get("GameScreen", "hintVisible"));

        Object[] props = (Object[]) game.get("GameData", "props");
        // stock is read before the second kill, so the wait below can expect exactly one more and
        // not just any change.
        int stock = GameHarness.intOf(props[0], "progress");
        game.tap(GameHarness.FIRE);
        Thread.sleep(600);
        game.tap(GameHarness.FIRE);
        GameHarness.waitFor("potion drop", () -> game.object(51, 160) != null, 5000);
        game.walkTo(160);
        GameHarness.waitFor("potion collected", () -> GameHarness.intOf(props[0], "progress") == stock + 1, 5000);
        assertTrue(game.messages().contains(game.string(85) + "Potion"));

        game.crossEdge(GameHarness.RIGHT);
        game.walkTo(62);
        game.tap(GameHarness.FIRE);
        Thread.sleep(600);
        game.tap(GameHarness.FIRE);
        GameHarness.waitFor("armour drop", () -> game.object(74, 90) != null, 5000);
        game.walkTo(90);
        // The armour prop is found through propOffsets[3] + 1, and it counts as collected once its
        // looping flag turns true.
        Object mail = props[((int[]) game.get("GameData", "propOffsets"))[3] + 1];
        GameHarness.waitFor("armour collected", () -> (Boolean) GameHarness.read(mail, "looping"), 5000);
        assertTrue("new gear blinks the menu button", (Boolean) game.get("GameScreen", "hintVisible"));
    }
}
