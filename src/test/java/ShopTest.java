/*
 * Uses, buys, learns and equips through the character menu, then checks GameState fields and prop
 * fields against the values MakeRes writes into propdata.bin. Each step opens a page, picks a row,
 * runs an action id and confirms the dialog that follows. The expected gold and stat numbers are
 * the item prices and effect values set in MakeRes' props.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Using, buying, learning and equipping in the character menu. */
public class ShopTest extends PlayTestBase {
    /**
     * Action ids passed to act; the names follow the labels that MakeRes' game strings give ids 64
     * to 67 (Upgrade, Use, Buy more, Buy).
     */
    private static final int UPGRADE = 64, USE = 65, BUY_MORE = 66, BUY = 67;

    /**
     * n is cast to byte before the write, so only 0 to 127 keep their sign.
     */
    private void setStock(int slot, int n) throws Exception {
        GameHarness.write(game.prop(0, slot), "progress", (byte) n);
    }

    /**
     * Waits for character dialog id, confirms it with FIRE and then waits for dialog 100. The next
     * action therefore starts only once the dialog is gone.
     */
    private void closeDialog(int id) throws Exception {
        game.waitCharDialog(id);
        game.tap(GameHarness.FIRE);
        game.waitCharDialog(100);
    }

    @Test
    public void itemsHealRaiseGuardCureAndAskToBuyWhenUsedUp() throws Exception {
        game = GameHarness.play();
        // Each of the eight slots starts with exactly one in stock, so each USE below empties its
        // row, and row 0 used again later finds none.
        for (int slot = 0; slot < 8; slot++) setStock(slot, 1);
        game.set("GameState", "magicCurrent", 10);
        game.openCharPage(0);
        game.act(USE);
        closeDialog(110);
        // 10 plus the Potion's HEAL value of 50 gives 60.
        assertEquals("potion heals 50", 60, game.getInt("GameState", "magicCurrent"));
        assertEquals(0, GameHarness.intOf(game.prop(0, 0), "progress"));

        int attack = game.getInt("GameState", "attackTotal");
        game.pickRow(2);
        game.act(USE);
        closeDialog(110);
        assertEquals("Power raises attack", attack + 1, game.getInt("GameState", "attackTotal"));

        game.pickRow(6);
        game.act(USE);
        closeDialog(110);
        assertEquals("Shield guards", 3, game.getInt("GameState", "statusEffect"));
        game.set("GameState", "statusEffect", (byte) 4);
        game.pickRow(7);
        game.act(USE);
        closeDialog(110);
        assertEquals("Cure ends the burn", 0, game.getInt("GameState", "statusEffect"));

        // With 15 gold, using the empty Potion row asks dialog 104 and FIRE accepts; 15 minus the
        // Potion's PRICE of 10 leaves 5, and the stock becomes 5.
        game.set("GameState", "gold", 15);
        game.pickRow(0);
        game.act(USE);
        game.waitCharDialog(104);
        game.tap(GameHarness.FIRE);
        closeDialog(106);
        assertEquals("buying 5 more", 5, GameHarness.intOf(game.prop(0, 0), "progress"));
        assertEquals(5, game.getInt("GameState", "gold"));
    }

    @Test
    public void consumablesCostGoldAndShortGoldIsRefused() throws Exception {
        game = GameHarness.play();
        game.openCharPage(0);
        game.pickRow(1);
        // Gold starts at 0 here, so the first attempt ends in dialog 107 with the stock unchanged.
        // With 25 gold the second attempt ends in 106: the Ether's PRICE of 10 leaves 15, and the
        // stock becomes 5.
        game.act(BUY_MORE);
        game.waitCharDialog(105);
        game.tap(GameHarness.FIRE);
        closeDialog(107);
        assertEquals("nothing bought without gold", 0, GameHarness.intOf(game.prop(0, 1), "progress"));
        game.set("GameState", "gold", 25);
        game.act(BUY_MORE);
        game.waitCharDialog(105);
        game.tap(GameHarness.FIRE);
        closeDialog(106);
        assertEquals(5, GameHarness.intOf(game.prop(0, 1), "progress"));
        assertEquals(15, game.getInt("GameState", "gold"));
    }

    @Test
    public void learningASkillUnlocksItInPlay() throws Exception {
        game = GameHarness.play();
        game.openCharPage(1);
        game.act(BUY);
        // Without gold, Buy ends in dialog 103 and the skill stays locked. With 40 gold it ends in
        // 111, and 40 minus the skill PRICE of 30 leaves 10.
        closeDialog(103);
        assertFalse((Boolean) game.call("GameState", "isUnlocked", null, 0));
        game.set("GameState", "gold", 40);
        game.act(BUY);
        closeDialog(111);
        assertTrue("double jump learned", (Boolean) game.call("GameState", "isUnlocked", null, 0));
        // cells[0][1] of the main layout holds the learned row's label; getLineCount on its text
        // must be 1, so the label does not wrap.
        Object label = ((Object[][]) GameHarness.read(GameHarness.read(game.charMenu(), "mainLayout"), "cells"))[0][1];
        assertEquals("the learned label fits its column", 1,
                game.call("RichTextBox", "getLineCount", GameHarness.read(label, "text")));
        assertEquals(10, game.getInt("GameState", "gold"));
        game.tap(GameHarness.RSK);
        GameHarness.waitFor("overview", () -> game.charPage() == 10, 5000);
        game.tap(GameHarness.RSK);
        GameHarness.waitFor("play", () -> game.playState() == 1, 5000);
        game.tap(GameHarness.UP);
        // The first jump's posY is read at mode 3, which the test labels the apex, giving the
        // single-jump height. After landing, a second UP pressed once posY is above 170 must carry
        // the player higher than that.
        GameHarness.waitFor("apex", () -> game.playerInt("mode") == 3, 3000);
        int single = game.playerInt("posY");
        game.waitLanded();
        game.tap(GameHarness.UP);
        GameHarness.waitFor("rising", () -> game.playerInt("posY") < 170, 2000);
        game.tap(GameHarness.UP);
        GameHarness.waitFor("second jump", () -> game.playerInt("posY") < single, 3000);
    }

    @Test
    public void weaponsBuyPreviewEquipUpgradeAndRevert() throws Exception {
        game = GameHarness.play();
        game.set("GameState", "gold", 100);
        game.openCharPage(4);
        Object sword = game.prop(4, 0), axe = game.prop(4, 1);
        int attack = game.getInt("GameState", "attackTotal");
        game.pickRow(1);
        // With 100 gold the Axe at 120 is refused (dialog 103), but it sits in slot 4 as a
        // preview. Attack rises by 7, the Axe's 12 minus the Sword's first-level 5, and leaving
        // the page puts the Sword back.
        game.act(BUY);
        closeDialog(103);
        assertFalse("Axe costs 120", (Boolean) GameHarness.read(axe, "looping"));
        Object[] slots = (Object[]) game.get("GameState", "equipSlots");
        assertSame("previewing the Axe", axe, slots[4]);
        assertEquals("compared at +7", attack + 7, game.getInt("GameState", "attackTotal"));
        game.tap(GameHarness.RSK);
        GameHarness.waitFor("overview", () -> game.charPage() == 10, 5000);
        assertSame("old gear back", sword, slots[4]);
        assertEquals(attack, game.getInt("GameState", "attackTotal"));

        game.openCharPage(4);
        // Upgrading the Sword costs its second PRICE of 80, so 100 leaves 20 and its state becomes
        // 1.
        game.act(UPGRADE);
        closeDialog(102);
        assertEquals("Sword level 2", 1, GameHarness.intOf(sword, "state"));
        assertEquals(20, game.getInt("GameState", "gold"));
        game.set("GameState", "gold", 200);
        game.pickRow(1);
        game.act(BUY);
        // 200 minus the Axe's 120 leaves 80; USE then equips it, and it stays in slots[4] after
        // the menu is left.
        closeDialog(111);
        assertTrue((Boolean) GameHarness.read(axe, "looping"));
        assertEquals(80, game.getInt("GameState", "gold"));
        game.act(USE);
        closeDialog(110);
        game.tap(GameHarness.RSK);
        GameHarness.waitFor("overview", () -> game.charPage() == 10, 5000);
        assertSame("Axe equipped", axe, slots[4]);
        game.tap(GameHarness.RSK);
        GameHarness.waitFor("play", () -> game.playState() == 1, 5000);
        Thread.sleep(300);
        assertEquals("attacks with the Axe", 1, game.getInt("SceneManager", "lastSceneType"));
    }

    @Test
    public void magicAndArmourPagesBuyAndEquip() throws Exception {
        game = GameHarness.play();
        game.set("GameState", "gold", 50);
        game.openCharPage(5);
        // Bolt's first PRICE is 50, so the 50 gold set above is exactly enough.
        assertTrue("Bolt is offered for sale", game.actions().contains(BUY));
        game.act(BUY);
        closeDialog(111);
        assertTrue((Boolean) GameHarness.read(game.prop(5, 0), "looping"));
        game.set("GameState", "gold", 120);
        game.openCharPage(3);
        int defence = game.getInt("GameState", "hpTotal");
        game.pickRow(1);
        game.act(BUY);
        closeDialog(111);
        game.act(USE);
        closeDialog(110);
        // Mail's DEF of 8 replaces Cloth's first-level 3, so hpTotal rises by 5; the test treats
        // hpTotal as defence.
        assertEquals("Mail defends 8 instead of 3", defence + 5, game.getInt("GameState", "hpTotal"));
    }
}
