/**
 * Plain data holder with public fields; nothing here checks array lengths against count.
 */
public final class EntityData {
    public short xOrigin = 0;
    public short yOrigin = 0;
    public short width = 0;
    public short height = 0;
    public String name = null;
    public byte count = 0;
    public byte duration = 0;

    public short[] frameXs = null;
    public short[] frameYs = null;
    public short[] frameWidths = null;
    public short[] frameHeights = null;
    public short[] frameDelays = null;
    public byte[] frameImages = null;
    public byte[] frameTypes = null;
    public byte[] frameFlags = null;
    public byte[] frameIds = null;
    public byte[] frameAlphas = null;
    public short[] frameOffsetXs = null;
    public short[] frameOffsetYs = null;
    public short[] frameStarts = null;
    public short[] frameEnds = null;
    public byte[] frameLayers = null;
    public short[] frameScaleXs = null;
    public short[] frameScaleYs = null;
    public short[] frameRotations = null;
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
        // progress is a byte, so the compound add narrows silently. Keep progress + dt within byte
        // range. The upper bound is checked first.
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
        // dst.count has just been set from src.count, so this line and those after it copy
        // src.count entries.
        System.arraycopy(src.frameXs, 0, dst.frameXs, 0, dst.count);
        System.arraycopy(src.frameYs, 0, dst.frameYs, 0, dst.count);
        System.arraycopy(src.frameWidths, 0, dst.frameWidths, 0, dst.count);
        System.arraycopy(src.frameHeights, 0, dst.frameHeights, 0, dst.count);
        System.arraycopy(src.frameDelays, 0, dst.frameDelays, 0, dst.count);
        System.arraycopy(src.frameImages, 0, dst.frameImages, 0, dst.count);
        System.arraycopy(src.frameTypes, 0, dst.frameTypes, 0, dst.count);
        System.arraycopy(src.frameFlags, 0, dst.frameFlags, 0, dst.count);
        System.arraycopy(src.frameIds, 0, dst.frameIds, 0, dst.count);
        System.arraycopy(src.frameAlphas, 0, dst.frameAlphas, 0, dst.count);
        System.arraycopy(src.frameOffsetXs, 0, dst.frameOffsetXs, 0, dst.count);
        System.arraycopy(src.frameOffsetYs, 0, dst.frameOffsetYs, 0, dst.count);
        System.arraycopy(src.frameStarts, 0, dst.frameStarts, 0, dst.count);
        System.arraycopy(src.frameEnds, 0, dst.frameEnds, 0, dst.count);
        System.arraycopy(src.frameLayers, 0, dst.frameLayers, 0, dst.count);
        System.arraycopy(src.frameScaleXs, 0, dst.frameScaleXs, 0, dst.count);
        System.arraycopy(src.frameScaleYs, 0, dst.frameScaleYs, 0, dst.count);
        System.arraycopy(src.frameRotations, 0, dst.frameRotations, 0, dst.count);
        System.arraycopy(src.frameVisible, 0, dst.frameVisible, 0, dst.count);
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
