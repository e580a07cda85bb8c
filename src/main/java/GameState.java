/**
 * Holds the player's stats, gold, progress and equipment as static fields shared across the game,
 * and rebuilds the derived totals whenever the stage, a base value or an equipped item changes.
 * Each stat has a base part, a sum from the current role stage plus equipped items, for some stats
 * a percent, and a capped total. recalcStats rebuilds sums and totals from
 * GameData.roles[stageIndex] and equipSlots, and setEquipSlot, applyItem and a stage-crossing
 * advanceProgress all end in it. backupState and restoreState take and put back a snapshot of slot
 * references and totals, and recalcStats(true) reuses that snapshot's current magic and spirit.
 * equipSlots, and equipBackup at least as long, must be allocated before the equipment, recalc and
 * backup methods run.
 */
public final class GameState {
   /**
    * Index into GameData.roles for the current stage; that role's stageExp, stageRate and stat
    * gains feed the sums below.
    */
   public static int stageIndex = 0;
   public static int baseAttack = 0;
   public static int attackSum = 0;
   public static int attackPercent = 0;
   public static int defensePercent = 0;
   public static int attackTotal = 0;
   public static int defenseTotal = 0;
   public static int baseHp = 0;
   public static int hpSum = 0;
   public static int hpPercent = 0;
   public static int hpTotal = 0;
   public static int baseCrit = 0;
   public static int critSum = 0;
   public static int critTotal = 0;
   public static int baseDodge = 0;
   public static int dodgeSum = 0;
   public static int dodgeTotal = 0;
   public static int baseSpeed = 0;
   public static int speedSum = 0;
   public static int speedTotal = 0;
   public static int baseLuck = 0;
   public static int luckSum = 0;
   public static int luckTotal = 0;
   public static int baseEvade = 0;
   public static int evadeSum = 0;
   public static int evadeTotal = 0;
   public static int baseMagic = 0;
   public static int magicSum = 0;
   public static int magicTotal = 0;
   public static int magicCurrent = 0;
   public static int baseSpirit = 0;
   public static int spiritSum = 0;
   public static int spiritTotal = 0;
   public static int spiritCurrent = 0;
   public static int specialBonus = 0;
   public static int baseSkill = 0;
   public static int skillSum = 0;
   public static int skillTotal = 0;
   /**
    * stageEndExp is the role stageExp that progress must reach to leave the current stage;
    * stageStartExp takes the previous stage's value when a stage is crossed.
    */
   public static int stageEndExp = 0;
   public static int stageStartExp = 0;
   public static int stageRate = 0;
   public static int progress = 0;
   public static int gold = 0;
   /**
    * Cleared to 0 by resetState along with the status timers.
    */
   public static byte statusEffect = 0;
   /**
    * Indexed by each item's yOrigin; slot 0 gets the default prop at GameData.propOffsets[0]
    * instead of the item, and recalcStats skips null slots and items whose yOrigin is 0.
    */
   public static EntityData[] equipSlots = null;
   /**
    * Receives slot references in backupState, so it must be at least as long as equipSlots.
    */
   public static EntityData[] equipBackup = null;
   /**
    * Snapshot written by backupState; savedMagicCurrent and savedSpiritCurrent are also read by
    * recalcStats(true).
    */
   public static int savedAttackTotal = 0;
   public static int savedDefenseTotal = 0;
   public static int savedHpTotal = 0;
   public static int savedCritTotal = 0;
   public static int savedDodgeTotal = 0;
   public static int savedSpeedTotal = 0;
   public static int savedLuckTotal = 0;
   public static int savedEvadeTotal = 0;
   public static int savedMagicTotal = 0;
   public static int savedMagicCurrent = 0;
   public static int savedSpiritTotal = 0;
   public static int savedSpiritCurrent = 0;
   public static int savedSpecial = 0;
   public static int savedSkillTotal = 0;
   /**
    * Each is removed from TimerManager and set to null by resetState.
    */
   public static GameTimer burnTimer = null;
   public static GameTimer freezeTimer = null;
   public static GameTimer poisonTimer = null;
   public static GameTimer guardTimer = null;
   public static int statusHpLoss = 0;
   public static int statusMpLoss = 0;
   public static boolean dirty = false;
   
   /**
    * True when the prop this many places past GameData.propOffsets[1] has its looping flag set; an
    * index past the props array throws.
    */
   public static boolean isUnlocked(int index) {
      return GameData.props[GameData.propOffsets[1] + index].looping;
   }
   
   /**
    * Adds skill-scaled progress and crosses as many stages as the new total reaches, refilling
    * magic and spirit at each; returns true only when this call crossed at least one stage. For
    * example amount 50 with skillTotal 20 gives (12800 * 120 / 100) >> 8 = 60. The product stays
    * within int only while amount * 256 * (skillTotal + 100) is below 2^31.
    */
   public static boolean advanceProgress(int amount) {
      // Fixed-point scaling of the gain by the skill bonus percentage.
      int gain = ((amount << 8) * (skillTotal + 100) / 100) >> 8;
      progress += gain;
      int count = GameData.roles.length;
      
      boolean advanced = false;
      // At the last role, progress is pinned to that role's stageExp and the loop stops, so gain
      // past the final stage is dropped.
      while (progress >= stageEndExp) {
         if (stageIndex + 1 >= count) {
            progress = GameData.roles[count - 1].stageExp;
            break;
         }
         
         int total = GameData.roles.length;
         if (stageIndex + 1 < total) {
            attackSum -= GameData.roles[stageIndex].stageAttack;
            hpSum -= GameData.roles[stageIndex].stageHp;
            magicSum -= GameData.roles[stageIndex].stageMagic;
            spiritSum -= GameData.roles[stageIndex].stageSpirit;
            stageStartExp = GameData.roles[stageIndex].stageExp;
            ++stageIndex;
            stageEndExp = GameData.roles[stageIndex].stageExp;
            stageRate = GameData.roles[stageIndex].stageRate;
            attackSum += GameData.roles[stageIndex].stageAttack;
            hpSum += GameData.roles[stageIndex].stageHp;
            magicSum += GameData.roles[stageIndex].stageMagic;
            spiritSum += GameData.roles[stageIndex].stageSpirit;
            // Rebuilds sums and totals for the new stage before current magic and spirit are
            // refilled to the new totals.
            recalcStats(false);
            magicCurrent = magicTotal;
            spiritCurrent = spiritTotal;
         } else {
            progress = GameData.roles[total - 1].stageExp;
         }
         advanced = true;
      }
      
      return advanced;
   }
   
   /**
    * Clamps gold to 0..9999 and returns true only when the result reached the 9999 cap; 9990 + 20
    * leaves 9999 and returns true, while 5 - 10 leaves 0 and returns false.
    */
   public static boolean addGold(int amount) {
      gold += amount;
      boolean capped = true;
      if (gold >= 9999) {
         gold = 9999;
      } else if (gold < 0) {
         capped = false;
         gold = 0;
      } else {
         capped = false;
      }
      
      return capped;
   }
   
   /**
    * Puts the item into the slot numbered by its yOrigin and rebuilds totals; restoreCurrent true
    * makes the rebuild take current magic and spirit from the last backupState snapshot.
    */
   public static void setEquipSlot(EntityData item, boolean restoreCurrent) {
      if (item.yOrigin == 0) {
         equipSlots[item.yOrigin] = GameData.props[GameData.propOffsets[0]];
      } else {
         equipSlots[item.yOrigin] = item;
      }
      
      recalcStats(restoreCurrent);
   }
   
   /**
    * An item with yOrigin 0 is consumed: its level-0 values go into the permanent base stats and
    * current magic and spirit, and slot 0 falls back to the default prop. Totals are rebuilt for
    * every item, so current values above the new totals are capped.
    */
   public static void applyItem(EntityData item) {
      if (item.yOrigin == 0) {
         baseAttack += item.attackByLevel[0];
         baseHp += item.hpByLevel[0];
         baseMagic += item.magicByLevel[0];
         baseSpirit += item.spiritByLevel[0];
         magicCurrent += item.magicGainByLevel[0];
         spiritCurrent += item.spiritGainByLevel[0];
         equipSlots[item.yOrigin] = GameData.props[GameData.propOffsets[0]];
      }
      
      recalcStats(false);
   }
   
   /**
    * Sums restart from the current role stage and percents from 100, then each equipped item adds
    * the values for its level, using its state field as the index into its per-level arrays.
    */
   private static void recalcStats(boolean restoreCurrent) {
      attackSum = GameData.roles[stageIndex].stageAttack;
      attackPercent = 100;
      defensePercent = 100;
      hpSum = GameData.roles[stageIndex].stageHp;
      hpPercent = 100;
      critSum = 0;
      dodgeSum = 0;
      speedSum = 0;
      luckSum = 0;
      evadeSum = 0;
      magicSum = GameData.roles[stageIndex].stageMagic;
      spiritSum = GameData.roles[stageIndex].stageSpirit;
      skillSum = 0;
      // This clamp still sees the totals of the previous rebuild; only the clamp at the end
      // reflects the new sums.
      clampStats();
      
      for (int slot = 0; slot < equipSlots.length; ++slot) {
         if (equipSlots[slot] != null && equipSlots[slot].yOrigin != 0) {
            byte level = equipSlots[slot].state;
            attackSum += equipSlots[slot].attackByLevel[level];
            attackPercent += equipSlots[slot].attackPercentByLevel[level];
            defensePercent += equipSlots[slot].defensePercentByLevel[level];
            hpSum += equipSlots[slot].hpByLevel[level];
            hpPercent += equipSlots[slot].hpPercentByLevel[level];
            critSum += equipSlots[slot].critByLevel[level];
            dodgeSum += equipSlots[slot].dodgeByLevel[level];
            speedSum += equipSlots[slot].speedByLevel[level];
            luckSum += equipSlots[slot].luckByLevel[level];
            evadeSum += equipSlots[slot].evadeByLevel[level];
            magicSum += equipSlots[slot].magicByLevel[level];
            spiritSum += equipSlots[slot].spiritByLevel[level];
            skillSum += equipSlots[slot].skillByLevel[level];
            // Only a slot holding a yOrigin 5 item writes specialBonus, so with none equipped it
            // keeps its last value.
            if (equipSlots[slot].yOrigin == 5) {
               specialBonus = equipSlots[slot].specialByLevel[level];
            }
         }
      }
      
      // The totals are taken after the loop, so they follow stage and base gains even when no
      // slot adds anything.
      // Fixed-point percent, for example base 10, sum 40, percent 150 gives (12800 * 150 /
      // 100) >> 8 = 75.
      attackTotal = ( ( (baseAttack + attackSum << 8) * attackPercent) / 100) >> 8;
      // Defense scales the same base and sum as attack, only by defensePercent instead.
      defenseTotal = ( ( (baseAttack + attackSum << 8) * defensePercent) / 100) >> 8;
      hpTotal = ( ( (baseHp + hpSum << 8) * hpPercent) / 100) >> 8;
      critTotal = baseCrit + critSum;
      dodgeTotal = baseDodge + dodgeSum;
      speedTotal = baseSpeed + speedSum;
      luckTotal = baseLuck + luckSum;
      evadeTotal = baseEvade + evadeSum;
      magicTotal = baseMagic + magicSum;
      spiritTotal = baseSpirit + spiritSum;
      skillTotal = baseSkill + skillSum;
      
      // Done before the final clamp, so a saved current value above the new total is cut down to
      // it.
      if (restoreCurrent) {
         magicCurrent = savedMagicCurrent;
         spiritCurrent = savedSpiritCurrent;
      }
      
      clampStats();
   }
   
   /**
    * Caps upper bounds only: the percents and the attack, defense, hp, magic and spirit totals at
    * 999, the crit, dodge, speed, luck and skill totals at 100, and evade at 50; negative values
    * pass through. Current magic and spirit are capped at their totals, so those totals must be
    * final before this runs.
    */
   private static void clampStats() {
      attackPercent = attackPercent > 999 ? 999 : attackPercent;
      defensePercent = defensePercent > 999 ? 999 : defensePercent;
      attackTotal = attackTotal > 999 ? 999 : attackTotal;
      defenseTotal = defenseTotal > 999 ? 999 : defenseTotal;
      hpPercent = hpPercent > 999 ? 999 : hpPercent;
      hpTotal = hpTotal > 999 ? 999 : hpTotal;
      critTotal = critTotal > 100 ? 100 : critTotal;
      dodgeTotal = dodgeTotal > 100 ? 100 : dodgeTotal;
      speedTotal = speedTotal > 100 ? 100 : speedTotal;
      luckTotal = luckTotal > 100 ? 100 : luckTotal;
      evadeTotal = evadeTotal > 50 ? 50 : evadeTotal;
      magicTotal = magicTotal > 999 ? 999 : magicTotal;
      spiritTotal = spiritTotal > 999 ? 999 : spiritTotal;
      magicCurrent = magicCurrent > magicTotal ? magicTotal : magicCurrent;
      spiritCurrent = spiritCurrent > spiritTotal ? spiritTotal : spiritCurrent;
      skillTotal = skillTotal > 100 ? 100 : skillTotal;
   }
   
   /**
    * Copies slot references rather than items, so later changes to an item's own fields still show
    * after restoreState.
    */
   public static void backupState() {
      for (int slot = 0; slot < equipSlots.length; ++slot) {
         equipBackup[slot] = equipSlots[slot];
      }
      
      savedAttackTotal = attackTotal;
      savedDefenseTotal = defenseTotal;
      savedHpTotal = hpTotal;
      savedCritTotal = critTotal;
      savedDodgeTotal = dodgeTotal;
      savedSpeedTotal = speedTotal;
      savedLuckTotal = luckTotal;
      savedEvadeTotal = evadeTotal;
      savedMagicTotal = magicTotal;
      savedMagicCurrent = magicCurrent;
      savedSpiritTotal = spiritTotal;
      savedSpiritCurrent = spiritCurrent;
      savedSpecial = specialBonus;
      savedSkillTotal = skillTotal;
   }
   
   /**
    * Puts totals back directly without recalcStats, so sums and percents keep whatever the last
    * rebuild left.
    */
   public static void restoreState() {
      for (int slot = 0; slot < equipSlots.length; ++slot) {
         equipSlots[slot] = equipBackup[slot];
      }
      
      attackTotal = savedAttackTotal;
      defenseTotal = savedDefenseTotal;
      hpTotal = savedHpTotal;
      critTotal = savedCritTotal;
      dodgeTotal = savedDodgeTotal;
      speedTotal = savedSpeedTotal;
      luckTotal = savedLuckTotal;
      evadeTotal = savedEvadeTotal;
      magicTotal = savedMagicTotal;
      magicCurrent = savedMagicCurrent;
      spiritTotal = savedSpiritTotal;
      spiritCurrent = savedSpiritCurrent;
      specialBonus = savedSpecial;
      skillTotal = savedSkillTotal;
   }
   
   /**
    * Removes the four status timers and clears statusEffect; statusHpLoss and statusMpLoss are
    * left unchanged.
    */
   public static void resetState() {
      TimerManager.getInstance().removeTimer(poisonTimer);
      TimerManager.getInstance().removeTimer(burnTimer);
      TimerManager.getInstance().removeTimer(freezeTimer);
      TimerManager.getInstance().removeTimer(guardTimer);
      poisonTimer = null;
      burnTimer = null;
      freezeTimer = null;
      guardTimer = null;
      statusEffect = 0;
   }
}
