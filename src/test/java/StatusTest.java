/*
 * Checks status effects in play and the TimerManager they run on. The first test touches the
 * enemies at x 136, 160 and 184 in turn, waiting for statusEffect 4, then 5, then for gold to fall
 * from 1000 to 800. It then saves at the statue at 88 and expects statusEffect 0. The second test
 * holds RIGHT toward the boss in the next area, tapping UP until statusEffect reads 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Enemies of elements 1-3 burn, freeze and poison for a while; element 4 steals gold; saving cures. */
public class StatusTest extends PlayTestBase {
    /**
     * Refills magicCurrent, which the burn check below treats as HP, before walking to the enemy
     * at x.
     */
    private void touch(int x) throws Exception {
        game.set("GameState", "magicCurrent", 1000);
        game.walkTo(x);
    }

    @Test
    public void burnDrainsAndEndsThenFreezeAndTheftThenSavingCures() throws Exception {
        game = GameHarness.play();
        game.set("GameState", "magicTotal", 1000);
        touch(136);
        GameHarness.waitFor("burning", () -> game.getInt("GameState", "statusEffect") == 4, 5000);
        game.waitMessage(82);
        game.walkTo(112);
        int hp = game.getInt("GameState", "magicCurrent");
        GameHarness.waitFor("burn drains HP", () -> game.getInt("GameState", "magicCurrent") < hp, 5000);
        // A second hit while walking away restarts the burn and sets statusEffect to 0 for a moment
        // too; only the end of the burn also says "Cured".
        String cured = game.string(79);
        GameHarness.waitFor("burn ends", () -> game.getInt("GameState", "statusEffect") == 0
                && game.messages().contains(cured), 15000);

        game.set("GameState", "gold", 1000);
        // Luck is zeroed before the theft, and the wait expects exactly 200 of the 1000 gold to
        // go.
        game.set("GameState", "luckTotal", 0);
        touch(160);
        GameHarness.waitFor("frozen", () -> game.getInt("GameState", "statusEffect") == 5, 5000);
        game.waitMessage(83);
        touch(184);
        GameHarness.waitFor("gold stolen", () -> game.getInt("GameState", "gold") == 800, 5000);

        game.walkTo(88);
        game.set("GameState", "magicCurrent", 1000);
        game.tap(GameHarness.UP);
        game.waitDialog(113);
        game.tap(GameHarness.FIRE);
        game.waitDialog(106);
        assertEquals("saving cures", 0, game.getInt("GameState", "statusEffect"));
    }

    @Test
    public void theBossPoisons() throws Exception {
        game = GameHarness.play();
        game.crossEdge(GameHarness.RIGHT);
        game.set("GameState", "magicTotal", 1000);
        game.set("GameState", "magicCurrent", 1000);
        game.walkTo(118);
        game.press(GameHarness.RIGHT);
        try {
            // At most 30 UP taps, 300 ms apart, while RIGHT stays held. The finally releases RIGHT
            // even if a read or tap throws.
            for (int i = 0; i < 30 && game.getInt("GameState", "statusEffect") != 1; i++) {
                game.tap(GameHarness.UP);
                Thread.sleep(300);
            }
        } finally {
            game.release(GameHarness.RIGHT);
        }
        assertEquals("poisoned", 1, game.getInt("GameState", "statusEffect"));
        game.waitMessage(80);
    }

    /** Status effects run on TimerManager: each timer keeps its own delay, interval and actions. */
    @Test
    public void timersKeepTheirDelayIntervalAndIdentity() {
        TimerManager timers = TimerManager.getInstance();
        StringBuilder log = new StringBuilder();
        timers.addTimer(0, 1, 14, null, null, () -> log.append('a'));
        timers.addTimer(2, 4, 2, () -> log.append('s'), () -> log.append('t'), () -> log.append('e'));
        for (int i = 0; i < 6; i++) timers.tick();
        // After six ticks the log must read "astte" exactly: one 'a' from the first timer and 's',
        // 't', 't', 'e' from the second, in that order.
        assertEquals("astte", log.toString());
        timers.addTimer(0, 1, 1, null, null, () -> log.append('k'));
        // A timer removed before the next tick never runs. The seventh tick adds only 'k', so
        // neither earlier timer adds anything on it, and removeTimer must report true for a timer
        // it held.
        GameTimer drop = timers.addTimer(0, 1, 1, null, null, () -> log.append('d'));
        assertTrue(timers.removeTimer(drop));
        timers.tick();
        assertEquals("asttek", log.toString());
    }
}
