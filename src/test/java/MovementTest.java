/*
 * Checks the player's movement in the first area using positions and mode numbers. Modes 0 and 1
 * stand on the ground, 3 is the apex of a jump, 4 is a crouch and 12 is a dash. Skills are learned
 * by setting their prop directly rather than buying them. The last test walks off the right edge
 * and checks that the next area loads and is marked visited.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Walk, jump, side jump, crouch, drop through the platform, double jump, dash, map cells. */
public class MovementTest extends PlayTestBase {
    @Test
    public void walkJumpCrouchAndDropThroughThePlatform() throws Exception {
        game = GameHarness.play();
        // A new game starts at (32, 223), and y 223 is the floor.
        assertEquals(32, game.playerInt("posX"));
        assertEquals(223, game.playerInt("posY"));
        // At x 112 the one-way platform is above the player.
        game.walkTo(112);
        game.press(GameHarness.UP);
        Thread.sleep(100);
        game.release(GameHarness.UP);
        GameHarness.waitFor("rising", () -> game.playerInt("posY") < 200, 2000);
        game.waitLanded();
        // Landing at y 159 means the jump ended on the platform and not on the floor.
        assertEquals("lands on the one-way platform", 159, game.playerInt("posY"));
        game.press(GameHarness.DOWN);
        GameHarness.waitFor("crouch", () -> game.playerInt("mode") == 4, 2000);
        game.release(GameHarness.DOWN);
        Thread.sleep(200);
        // A second DOWN tap while crouched on the platform drops the player to the floor at y 223.
        game.tap(GameHarness.DOWN);
        GameHarness.waitFor("dropped to the floor", () -> game.playerInt("posY") == 223, 3000);
        game.waitLanded();
        int x = game.playerInt("posX");
        // Key '3' is the side jump, which has to leave the floor and land further right.
        game.tap('3');
        GameHarness.waitFor("side jump", () -> game.playerInt("posY") < 200, 2000);
        game.waitLanded();
        assertTrue("side jump moves right", game.playerInt("posX") > x);
    }

    @Test
    public void learnedSkillsGiveDoubleJumpAndDash() throws Exception {
        game = GameHarness.play();
        game.tap(GameHarness.UP);
        GameHarness.waitFor("apex", () -> game.playerInt("mode") == 3, 3000);
        // The apex y of a single jump is the reference the double jump has to beat.
        int single = game.playerInt("posY");
        game.waitLanded();
        // Skill slots 0 and 1 give the double jump and the dash.
        game.learnSkill(0);
        game.learnSkill(1);
        game.tap(GameHarness.UP);
        // The second UP has to come while the player is still rising, below y 170, to count as a
        // double jump.
        GameHarness.waitFor("rising", () -> game.playerInt("posY") < 170, 2000);
        game.tap(GameHarness.UP);
        GameHarness.waitFor("second jump", () -> game.playerInt("posY") < single, 3000);
        game.waitLanded();
        int x = game.playerInt("posX");
        // Key '9' starts the dash, mode 12, which ends in a crouch and has to cover more than 16
        // pixels.
        game.tap('9');
        GameHarness.waitFor("dash", () -> game.playerInt("mode") == 12, 2000);
        GameHarness.waitFor("dash ends crouched", () -> game.playerInt("mode") == 4, 3000);
        assertTrue("dash moves right", game.playerInt("posX") > x + 16);
    }

    @Test
    public void enteringTheNextCellMarksItOnTheMap() throws Exception {
        game = GameHarness.play();
        assertFalse((Boolean) game.call("GameData", "isFlag", null, 1, 11));
        // Holding RIGHT at the area edge loads area 1, which sets its visited flag.
        game.crossEdge(GameHarness.RIGHT);
        assertEquals("second area", 1, game.getInt("GameData", "curLevel"));
        assertTrue((Boolean) game.call("GameData", "isFlag", null, 1, 11));
    }
}
