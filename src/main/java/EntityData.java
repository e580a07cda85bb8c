/**
 * A prop record (item, gear or skill) with per-level stat arrays; nothing here checks array lengths
 * against count.
 */
public final class EntityData {
    /**
     * Origin and size are copied as plain values by copyFrom, and nothing in this class reads
     * them.
     */
    public short xOrigin = 0;
    public short yOrigin = 0;
    public short width = 0;
    public short height = 0;
    public String name = null;
    /**
     * copyFrom uses this as the number of per-level entries it copies from every array field.
     */
    public byte count = 0;
    public byte duration = 0;

    /**
     * Each ByLevel array is read by level index. copyFrom needs src's and dst's arrays to exist
     * and to hold at least count entries, or System.arraycopy throws.
     */
    public short[] attackByLevel = null;
    public short[] hpByLevel = null;
    public short[] attackPercentByLevel = null;
    public short[] defensePercentByLevel = null;
    public short[] hpPercentByLevel = null;
    public byte[] critByLevel = null;
    public byte[] dodgeByLevel = null;
    public byte[] speedByLevel = null;
    public byte[] luckByLevel = null;
    public byte[] evadeByLevel = null;
    public short[] magicByLevel = null;
    public short[] spiritByLevel = null;
    public short[] magicGainByLevel = null;
    public short[] spiritGainByLevel = null;
    public byte[] skillByLevel = null;
    public short[] specialByLevel = null;
    public short[] durationByLevel = null;
    public short[] priceByLevel = null;
    /**
     * Copied like the ByLevel arrays, for the first count entries.
     */
    public boolean[] frameVisible = null;
    public String sound = null;
    public byte type = 0;
    public int tick = 0;
    public int score = 0;
    public byte progress = 0;
    public byte state = 0;
    public boolean looping = false;
    public boolean active = false;

    // Advances progress, clamped to [0, duration]; returns true once duration is reached.
    public final boolean advance(int dt) {
        progress += dt;
        if (progress >= duration) {
            progress = duration;
            return true;
        }
        if (progress < 0) {
            progress = 0;
        }
        return false;
    }

    // Copies src into dst's existing arrays (first count entries).
    public static void copyFrom(EntityData src, EntityData dst) {
        dst.xOrigin = src.xOrigin;
        dst.yOrigin = src.yOrigin;
        dst.width = src.width;
        dst.height = src.height;
        dst.name = src.name;
        dst.count = src.count;
        dst.duration = src.duration;
        // Uses dst.count, which was just set from src, so the copy length always follows the
        // source record.
        System.arraycopy(src.attackByLevel, 0, dst.attackByLevel, 0, dst.count);
        System.arraycopy(src.hpByLevel, 0, dst.hpByLevel, 0, dst.count);
        System.arraycopy(src.attackPercentByLevel, 0, dst.attackPercentByLevel, 0, dst.count);
        System.arraycopy(src.defensePercentByLevel, 0, dst.defensePercentByLevel, 0, dst.count);
        System.arraycopy(src.hpPercentByLevel, 0, dst.hpPercentByLevel, 0, dst.count);
        System.arraycopy(src.critByLevel, 0, dst.critByLevel, 0, dst.count);
        System.arraycopy(src.dodgeByLevel, 0, dst.dodgeByLevel, 0, dst.count);
        System.arraycopy(src.speedByLevel, 0, dst.speedByLevel, 0, dst.count);
        System.arraycopy(src.luckByLevel, 0, dst.luckByLevel, 0, dst.count);
        System.arraycopy(src.evadeByLevel, 0, dst.evadeByLevel, 0, dst.count);
        System.arraycopy(src.magicByLevel, 0, dst.magicByLevel, 0, dst.count);
        System.arraycopy(src.spiritByLevel, 0, dst.spiritByLevel, 0, dst.count);
        System.arraycopy(src.magicGainByLevel, 0, dst.magicGainByLevel, 0, dst.count);
        System.arraycopy(src.spiritGainByLevel, 0, dst.spiritGainByLevel, 0, dst.count);
        System.arraycopy(src.skillByLevel, 0, dst.skillByLevel, 0, dst.count);
        System.arraycopy(src.specialByLevel, 0, dst.specialByLevel, 0, dst.count);
        System.arraycopy(src.durationByLevel, 0, dst.durationByLevel, 0, dst.count);
        System.arraycopy(src.priceByLevel, 0, dst.priceByLevel, 0, dst.count);
        System.arraycopy(src.frameVisible, 0, dst.frameVisible, 0, dst.count);
        // The fields after the arrays are copied as plain values, so dst ends up with the same
        // progress and state as src.
        dst.sound = src.sound;
        dst.type = src.type;
        dst.tick = src.tick;
        dst.score = src.score;
        dst.progress = src.progress;
        dst.state = src.state;
        dst.looping = src.looping;
        dst.active = src.active;
    }
}
