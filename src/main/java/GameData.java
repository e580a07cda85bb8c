/*
 * Loads three binary tables (props, enemies, roles) from bundled resources into static arrays,
 * keeps a bit set indexed by map tile, and moves per-slot progress to and from SaveArchive. Each
 * table starts with a short group count and one short size per group, and running sums of those
 * sizes become offset arrays, so a prop id of group*100+slot resolves to
 * props[propOffsets[group]+slot]. loadProps must run first: it also loads the other two tables and
 * the minimap, sizes GameState's equipment arrays and creates the cache object that loadFlags
 * copies into. flags stays null until loadFlags runs, so setFlag, isFlag and isFlagSet need
 * loadFlags to have run.
 */
import java.io.DataInputStream;

public final class GameData {
    /**
     * Flat array of every prop, stored group after group in file order; a group's entries run from
     * propOffsets[g] up to propOffsets[g+1].
     */
    public static EntityData[] props = null;
    /**
     * Holds propCount+1 entries; the last one equals propTotal, so the upper bound for the last
     * group needs no special case.
     */
    public static int[] propOffsets = null;
    private static int propTotal = 0;
    public static int propCount = 0;
    public static EnemyInfo[] enemies = null;
    /**
     * Same layout as propOffsets, but over the enemies array.
     */
    private static int[] enemyOffsets = null;
    public static RoleInfo[] roles = null;
    /**
     * Replaced with a fresh 127-bit set at the end of loadProps; loadFlags then copies a saved set
     * into this same object.
     */
    public static BitArray cache = null;
    /**
     * Bit idx%8 of byte idx>>3 belongs to tile idx = y*MiniMapScreen.mapCols + x.
     */
    public static byte[] flags = null;
    /**
     * Number of set bits in flags; loadFlags recounts it from scratch, and setFlag raises it only
     * when a bit goes from clear to set.
     */
    public static int flagCount = 0;
    public static int maxLevel = 0;
    public static int curLevel = 0;
    public static int selectedIndex = 0;
    public static int hitCount = 0;
    public static int tickCount = 0;
    public static byte activeSlot = -1;
    /**
     * Slot last loaded by loadFlags; refreshAll saves back to this slot.
     */
    private static int currentLevel = 0;
    public static int score = 0;
    public static long lastTime = 0L;
    public static long startTime = 0L;
    public static long elapsed = 0L;

    public static void loadProps() {
        try {
            short total;
            DataInputStream stream = ImageLoader.openResource("propdata.bin");
            // The group count is stored and used for the array size in one expression; the extra
            // element is the closing offset.
            propOffsets = new int[(propCount = stream.readShort()) + 1];
            propTotal = 0;
            // The offset is stored before that group's size is added, so each offset is the sum of
            // the sizes of the groups before it: sizes 3 and 2 give offsets 0, 3 and a closing
            // value of 5.
            for (int i = 0; i < propCount; propTotal += stream.readShort(), i++) {
                propOffsets[i] = propTotal;
            }
            propOffsets[propCount] = propTotal;
            props = new EntityData[propTotal];
            int idx = 0;
            while (idx < propTotal) {
                EntityData entity;
                DataInputStream in;
                (entity = new EntityData()).width = stream.readShort();
                entity.yOrigin = (short) (entity.width / 100);
                entity.height = (short) (entity.width % 100);
                entity.name = stream.readUTF();
                entity.type = stream.readByte();
                entity.score = stream.readShort();
                entity.tick = stream.readShort();
                entity.count = stream.readByte();
                entity.duration = stream.readByte();
                // the validation messages below are built but never used
                total = stream.readByte();
                new StringBuffer().append("[error]:道具").append(entity.width).append("的[攻击]个数与等级不符").toString();
                in = stream;
                entity.attackByLevel = new short[total];
                for (int j = 0; j < total; j++) {
                    entity.attackByLevel[j] = in.readShort();
                }
                total = stream.readByte();
                new StringBuffer().append("[error]:道具").append(entity.width).append("的[防御]个数与等级不符").toString();
                in = stream;
                entity.hpByLevel = new short[total];
                for (int j = 0; j < total; j++) {
                    entity.hpByLevel[j] = in.readShort();
                }
                total = stream.readByte();
                new StringBuffer().append("[error]:道具").append(entity.width).append("的[武器攻击加成]个数与等级不符").toString();
                in = stream;
                entity.attackPercentByLevel = new short[total];
                for (int j = 0; j < total; j++) {
                    entity.attackPercentByLevel[j] = in.readShort();
                }
                total = stream.readByte();
                new StringBuffer().append("[error]:道具").append(entity.width).append("的[魔法攻击加成]个数与等级不符").toString();
                in = stream;
                entity.defensePercentByLevel = new short[total];
                for (int j = 0; j < total; j++) {
                    entity.defensePercentByLevel[j] = in.readShort();
                }
                total = stream.readByte();
                new StringBuffer().append("[error]:道具").append(entity.width).append("的[防御加成]个数与等级不符").toString();
                in = stream;
                entity.hpPercentByLevel = new short[total];
                for (int j = 0; j < total; j++) {
                    entity.hpPercentByLevel[j] = in.readShort();
                }
                total = stream.readByte();
                new StringBuffer().append("[error]:道具").append(entity.width).append("的[抗火加成]个数与等级不符").toString();
                in = stream;
                // From here to the matching read below, values are single bytes rather than
                // shorts, so the byte width of each table in the file must match the array type
                // used here.
                entity.critByLevel = new byte[total];
                for (int j = 0; j < total; j++) {
                    entity.critByLevel[j] = in.readByte();
                }
                total = stream.readByte();
                new StringBuffer().append("[error]:道具").append(entity.width).append("的[抗寒加成]个数与等级不符").toString();
                in = stream;
                entity.dodgeByLevel = new byte[total];
                for (int j = 0; j < total; j++) {
                    entity.dodgeByLevel[j] = in.readByte();
                }
                total = stream.readByte();
                new StringBuffer().append("[error]:道具").append(entity.width).append("的[抗毒加成]个数与等级不符").toString();
                in = stream;
                entity.speedByLevel = new byte[total];
                for (int j = 0; j < total; j++) {
                    entity.speedByLevel[j] = in.readByte();
                }
                total = stream.readByte();
                new StringBuffer().append("[error]:道具").append(entity.width).append("的[抗暗加成]个数与等级不符").toString();
                in = stream;
                entity.luckByLevel = new byte[total];
                for (int j = 0; j < total; j++) {
                    entity.luckByLevel[j] = in.readByte();
                }
                total = stream.readByte();
                new StringBuffer().append("[error]:道具").append(entity.width).append("的[闪避率]个数与等级不符").toString();
                in = stream;
                entity.evadeByLevel = new byte[total];
                for (int j = 0; j < total; j++) {
                    entity.evadeByLevel[j] = in.readByte();
                }
                total = stream.readByte();
                new StringBuffer().append("[error]:道具").append(entity.width).append("的[加血上限]个数与等级不符").toString();
                in = stream;
                // Short-valued tables resume here and run up to the byte-valued skill table.
                entity.magicByLevel = new short[total];
                for (int j = 0; j < total; j++) {
                    entity.magicByLevel[j] = in.readShort();
                }
                total = stream.readByte();
                new StringBuffer().append("[error]:道具").append(entity.width).append("的[加魔上限]个数与等级不符").toString();
                in = stream;
                entity.spiritByLevel = new short[total];
                for (int j = 0; j < total; j++) {
                    entity.spiritByLevel[j] = in.readShort();
                }
                total = stream.readByte();
                new StringBuffer().append("[error]:道具").append(entity.width).append("的[加血]个数与等级不符").toString();
                in = stream;
                entity.magicGainByLevel = new short[total];
                for (int j = 0; j < total; j++) {
                    entity.magicGainByLevel[j] = in.readShort();
                }
                total = stream.readByte();
                new StringBuffer().append("[error]:道具").append(entity.width).append("的[加魔]个数与等级不符").toString();
                in = stream;
                entity.spiritGainByLevel = new short[total];
                for (int j = 0; j < total; j++) {
                    entity.spiritGainByLevel[j] = in.readShort();
                }
                total = stream.readByte();
                new StringBuffer().append("[error]:道具").append(entity.width).append("的[经验加成]个数与等级不符").toString();
                in = stream;
                entity.skillByLevel = new byte[total];
                for (int j = 0; j < total; j++) {
                    entity.skillByLevel[j] = in.readByte();
                }
                total = stream.readByte();
                new StringBuffer().append("[error]:道具").append(entity.width).append("的[耗魔]个数与等级不符").toString();
                in = stream;
                entity.specialByLevel = new short[total];
                for (int j = 0; j < total; j++) {
                    entity.specialByLevel[j] = in.readShort();
                }
                total = stream.readByte();
                new StringBuffer().append("[error]:道具").append(entity.width).append("的[持续时间]个数与等级不符").toString();
                in = stream;
                entity.durationByLevel = new short[total];
                for (int j = 0; j < total; j++) {
                    entity.durationByLevel[j] = in.readShort();
                }
                total = stream.readByte();
                new StringBuffer().append("[error]:道具").append(entity.width).append("的价格个数与等级不符").toString();
                in = stream;
                entity.priceByLevel = new short[total];
                for (int j = 0; j < total; j++) {
                    entity.priceByLevel[j] = in.readShort();
                }
                // A prop whose active flag is set starts with looping already true, so the first
                // levelUp call on it raises state at once.
                entity.active = stream.readBoolean();
                if (entity.active) {
                    entity.looping = true;
                }
                total = stream.readByte();
                new StringBuffer().append("[error]:道具").append(entity.width).append("的是否短信购买个数与等级不符").toString();
                in = stream;
                // One boolean per entry, read with the same length-prefixed layout as the numeric
                // tables.
                entity.frameVisible = new boolean[total];
                for (int j = 0; j < total; j++) {
                    entity.frameVisible[j] = in.readBoolean();
                }
                entity.sound = stream.readUTF();
                props[idx] = entity;
                // xOrigin records the prop's position in the flat props array.
                props[idx].xOrigin = (short) idx;
                idx++;
            }
            int i = 0;
            while (i < propCount - 1) {
                for (int j = i + 1; j < propCount; j++) {
                    new StringBuffer().append("[error]:类型ID错误，类别").append(i).append("的typeID大于等于类型")
                            .append(j).append("的typeID").toString();
                }
                i++;
            }
            // Reached only if every read succeeds. A failed read jumps straight to the catch,
            // leaving props with the entries built so far and nulls after them, and loading still
            // continues with the other tables.
            stream.close();
        } catch (Exception e) {
        }
        // Order matters for callers: the enemy and role tables, then minimap 0, are loaded before
        // the equipment arrays and cache are created.
        loadEnemies();
        loadRoles();
        MiniMapScreen.loadMinimap(0);
        // Both arrays get one slot per prop group (propCount), not one per prop.
        GameState.equipSlots = new EntityData[propCount];
        GameState.equipBackup = new EntityData[propCount];
        cache = new BitArray(127);
    }

    private static void loadEnemies() {
        try {
            DataInputStream in = ImageLoader.openResource("enemydata.bin");
            // Same header as propdata.bin: group count, then one size per group, whose sum gives
            // the number of records.
            int total = in.readShort();
            enemyOffsets = new int[total + 1];
            int count = 0;
            for (int i = 0; i < total; i++) {
                enemyOffsets[i] = count;
                count += in.readShort();
            }
            enemyOffsets[total] = count;
            enemies = new EnemyInfo[count];
            for (int i = 0; i < count; i++) {
                EnemyInfo ei = new EnemyInfo();
                // Eight fields per record in fixed order: one byte followed by seven shorts.
                ei.speed = in.readByte();
                ei.damage = in.readShort();
                ei.defense = in.readShort();
                ei.range = in.readShort();
                ei.cooldown = in.readShort();
                ei.power = in.readShort();
                ei.reach = in.readShort();
                ei.delay = in.readShort();
                enemies[i] = ei;
            }
            in.close();
        } catch (Exception e) {
        }
    }

    private static void loadRoles() {
        try {
            DataInputStream in = ImageLoader.openResource("roledata.bin");
            int total = in.readShort();
            // Offsets are built as for props, but only their sum is used afterwards, to size
            // roles.
            int[] roleOffsets = new int[total + 1];
            int count = 0;
            for (int i = 0; i < total; i++) {
                roleOffsets[i] = count;
                count += in.readShort();
            }
            roleOffsets[total] = count;
            roles = new RoleInfo[count];
            for (int i = 0; i < count; i++) {
                RoleInfo ri = new RoleInfo();
                // The first byte of each role record is read and discarded to keep the stream
                // aligned with the six shorts after it.
                in.readByte();
                ri.stageAttack = in.readShort();
                ri.stageHp = in.readShort();
                ri.stageMagic = in.readShort();
                ri.stageSpirit = in.readShort();
                ri.stageExp = in.readShort();
                ri.stageRate = in.readShort();
                roles[i] = ri;
            }
            in.close();
        } catch (Exception e) {
        }
    }

    public static void refreshAll() {
        // Writes each part of the live state into slot currentLevel, in the same order loadFlags
        // reads the parts back.
        SaveArchive.getInstance().saveProp(props, currentLevel);
        SaveArchive.getInstance().saveRole(currentLevel);
        SaveArchive.getInstance().saveArea(currentLevel);
        SaveArchive.getInstance().saveOnceActor(currentLevel);
        SaveArchive.getInstance().savePosition(currentLevel);
        SaveArchive.getInstance().saveLv(currentLevel);
        // Marks the slot as used with true; applyLevel passes false for the same call.
        SaveArchive.getInstance().saveUse(currentLevel, true);
    }

    public static void loadFlags(int level) {
        SaveArchive.getInstance().loadProp(props, level);
        SaveArchive.getInstance().loadRole(level);
        // flags is replaced by the array from the archive, so its length, and with it the number
        // of addressable tiles, comes from the save.
        flags = SaveArchive.getInstance().loadArea(level);
        // Copies into the existing cache object, so this throws if loadProps has not yet created
        // it.
        cache.copyFrom(SaveArchive.getInstance().loadOnceActor(level));
        SaveArchive.getInstance().loadPosition(level);
        SaveArchive.getInstance().loadLv(level);
        flagCount = 0;
        // Checks every bit in every byte: a 4-byte flags array gives 32 checks.
        for (int i = 0; i < flags.length << 3; i++) {
            if (isFlagSet(i)) flagCount++;
        }
        // Set last, so a later refreshAll saves to the slot just loaded.
        currentLevel = level;
    }

    /**
     * Clears every stored part of slot index and marks it unused; in-memory data and currentLevel
     * are left unchanged.
     */
    public static void applyLevel(int index) {
        SaveArchive.getInstance().clearProp(index);
        SaveArchive.getInstance().clearRole(index);
        SaveArchive.getInstance().clearArea(index);
        SaveArchive.getInstance().clearOnceActor(index);
        SaveArchive.getInstance().clearPosition(index);
        SaveArchive.getInstance().clearLv(index);
        SaveArchive.getInstance().saveUse(index, false);
    }

    public static void setFlag(int x, int y) {
        // Tiles are numbered row by row: with mapCols 20, tile (3, 2) has index 2*20+3 = 43.
        int idx = y * MiniMapScreen.mapCols + x;
        // The bit is tested before it is set, so flagging a tile twice counts it once.
        if (!isFlagSet(idx)) flagCount++;
        // For index 43 this sets bit 43%8 = 3 of byte 43>>3 = 5.
        flags[idx >> 3] |= 1 << idx % 8;
    }

    public static boolean isFlag(int x, int y) {
        int idx = y * MiniMapScreen.mapCols + x;
        return isFlagSet(idx);
    }

    public static boolean isFlagSet(int idx) {
        // Uses the same byte and bit split as setFlag; an index past flags.length*8 throws
        // ArrayIndexOutOfBoundsException.
        return (flags[idx >> 3] & (1 << idx % 8)) != 0;
    }

    public static void levelUp(int id) {
        // The id is split as in loadProps: id 305 selects group 3, slot 5, that is
        // props[propOffsets[3] + 5].
        EntityData entity = props[propOffsets[id / 100] + id % 100];
        // Group-0 props raise progress by one, capped at duration-1: with duration 3, successive
        // calls go 0, 1, 2, 2.
        if (entity.yOrigin == 0) {
            // The pre-increment writes to the field, then the capped result overwrites it, so the
            // stored value never passes duration-1.
            entity.progress = ++entity.progress >= entity.duration
                    ? (byte) (entity.duration - 1)
                    : entity.progress;
        } else {
            // For other groups the first call only sets looping; each later call raises state,
            // capped at count-1.
            if (entity.looping) {
                entity.state = ++entity.state >= entity.count
                        ? (byte) (entity.count - 1)
                        : entity.state;
            } else {
                entity.looping = true;
            }
        }
    }
}
