/*
 * Fights an enemy with the weapon and with a spell while reading game state through the harness.
 * In GameState, magicCurrent and magicTotal act as HP, spiritCurrent acts as MP and stageIndex
 * acts as the level. An enemy's remaining life is its baseDamage field. Each test waits on these
 * fields changing rather than on fixed delays alone.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The weapon and magic hurt enemies, a kill gives exp and raises the level; no MP, no spell. */
public class FightTest extends PlayTestBase {
    @Test
    public void weaponKillGivesExpAndALevel() throws Exception {
        game = GameHarness.play();
        assertEquals(0, game.getInt("GameState", "stageIndex"));
        // Picks the kind-28 object nearest x 136 and keeps a reference to it, so later reads
        // follow that same enemy.
        Object enemy = game.object(28, 136);
        int hp = GameHarness.intOf(enemy, "baseDamage");
        game.walkTo(108);
        game.tap(GameHarness.FIRE);
        GameHarness.waitFor("hit", () -> GameHarness.intOf(enemy, "baseDamage") < hp, 3000);
        // HP is lowered to 50 before the kill, so the refill on levelling up can be seen.
        game.set("GameState", "magicCurrent", 50);
        // The pause keeps the second FIRE from merging with the first tap's key handling.
        Thread.sleep(300);
        game.tap(GameHarness.FIRE);
        GameHarness.waitFor("level up", () -> game.getInt("GameState", "stageIndex") == 1, 5000);
        assertTrue("killed", GameHarness.intOf(enemy, "baseDamage") <= 0);
        assertEquals("HP refilled", game.getInt("GameState", "magicTotal"), game.getInt("GameState", "magicCurrent"));
        // Level 1 raises max HP to 140.
        assertEquals(140, game.getInt("GameState", "magicTotal"));
        assertTrue("kill counted", ((Number) game.get("GameData", "elapsed")).intValue() >= 1);
    }

    @Test
    public void magicCostsMpAndHurtsUntilMpRunsOut() throws Exception {
        game = GameHarness.play();
        int mp = game.getInt("GameState", "spiritCurrent");
        game.hold(GameHarness.LEFT, 100);
        game.waitLanded();
        // Key '0' casts Bolt, which takes 10 MP even with no enemy in reach.
        game.tap('0');
        GameHarness.waitFor("Bolt costs 10 MP", () -> game.getInt("GameState", "spiritCurrent") == mp - 10, 3000);
        Object enemy = game.object(28, 136);
        int hp = GameHarness.intOf(enemy, "baseDamage");
        game.walkTo(96);
        game.tap('0');
        GameHarness.waitFor("spell hit", () -> GameHarness.intOf(enemy, "baseDamage") < hp, 3000);
        // The kill from the spell starts the level-up pause, and another cast has to wait until it
        // ends.
        GameHarness.waitFor("level-up pause over", () -> !(Boolean) game.get("GameScreen", "pausedForAnimation"), 5000);
        game.waitLanded();
        // 5 MP is below Bolt's cost of 10, so the cast is refused with message 76 and MP stays at
        // 5.
        game.set("GameState", "spiritCurrent", 5);
        game.tap('0');
        game.waitMessage(76);
        assertEquals(5, game.getInt("GameState", "spiritCurrent"));
    }
}
