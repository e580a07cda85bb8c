/*
 * Runs a pool of up to 100 short-lived animated effects kept in one flat int array, 14 ints per
 * slot, with one occupancy bit per slot. init must run first: it allocates the arrays and takes
 * references on the nine animations the effect kinds draw from, and release frees both. spawn
 * fills the first free slot. update moves every live effect one tick in 8.8 fixed point, honouring
 * start delays, pause flags and lifetimes. draw picks each visible effect's frame from its elapsed
 * share of its lifetime and draws it at its world position minus the camera offset passed in.
 */
import javax.microedition.lcdui.Graphics;

public final class EffectPool {
    /**
     * Flat slot storage: 100 slots times 14 ints gives 1400. Slot i starts at i * 14; the comments
     * in spawn give the field offsets.
     */
    private int[] slots = null;
    /**
     * One bit per slot. spawn sets it when it claims a slot and update clears it when the effect's
     * time reaches its lifetime; update and draw themselves go by the slot fields, not this bit.
     */
    private BitArray occupied = null;
    private static EffectPool instance = null;

    /**
     * Creates the single shared pool on the first call and returns that same object afterwards.
     */
    public static EffectPool getInstance() {
        if (instance == null) {
            instance = new EffectPool();
        }
        return instance;
    }

    public final void init() {
        // Allocating here resets every slot to zero, so an unused slot has time 0 and lifetime 0
        // and is skipped by both update and draw.
        slots = new int[1400];
        occupied = new BitArray(100);

        // These nine indices are the ones spawn maps kinds onto; release drops the same nine, so
        // both lists must change together.
        SceneManager.getInstance().addAnimRef(43);
        SceneManager.getInstance().addAnimRef(42);
        SceneManager.getInstance().addAnimRef(48);
        SceneManager.getInstance().addAnimRef(49);
        SceneManager.getInstance().addAnimRef(50);
        SceneManager.getInstance().addAnimRef(44);
        SceneManager.getInstance().addAnimRef(45);
        SceneManager.getInstance().addAnimRef(46);
        SceneManager.getInstance().addAnimRef(47);
    }

    public final void release() {
        slots = null;
        // Clears the bits before the reference is dropped; a later init allocates a fresh BitArray
        // anyway.
        occupied.clear();
        occupied = null;

        SceneManager.getInstance().releaseAnimRef(43);
        SceneManager.getInstance().releaseAnimRef(42);
        SceneManager.getInstance().releaseAnimRef(48);
        SceneManager.getInstance().releaseAnimRef(49);
        SceneManager.getInstance().releaseAnimRef(50);
        SceneManager.getInstance().releaseAnimRef(44);
        SceneManager.getInstance().releaseAnimRef(45);
        SceneManager.getInstance().releaseAnimRef(46);
        SceneManager.getInstance().releaseAnimRef(47);
    }

    // Takes the first free slot of the 100; each slot uses 14 ints. Does nothing if all are taken.
    public final void spawn(int x, int y, int vx, int vy, int ax, int ay,
                            int delay, int lifetime, int kind, int animPair, int layer) {
        // Linear search from slot 0, so low slots are reused first and a spawn costs up to 100 bit
        // tests when the pool is nearly full.
        for (int i = 0; i < 100; ++i) {
            if (!occupied.getBit(i)) {
                occupied.setBit(i, true);
                int base = i * 14;

                // 0: x, 1: y, 2: vx, 3: vy, 4: ax, 5: ay, 10: delay, 11: time, 12: lifetime
                slots[base + 0] = x << 8;
                // Positions are stored in 8.8 fixed point (x = 10 becomes 2560), but velocities
                // and accelerations are not shifted, so vx = 256 moves the effect one pixel per
                // update and vx = 128 half a pixel.
                slots[base + 1] = y << 8;
                slots[base + 2] = vx;
                slots[base + 3] = vy;
                slots[base + 4] = ax;
                slots[base + 5] = ay;
                slots[base + 10] = delay;
                // Elapsed time starts at zero; together with the lifetime it drives both expiry in
                // update and frame choice in draw.
                slots[base + 11] = 0;
                slots[base + 12] = lifetime;

                // 6: kind, 7: anim idx, 8: pair, 9: total frames
                slots[base + 6] = kind;
                // Kinds 3, 7 and 8 share animation 44, and every other kind from 1 to 11 has its
                // own. For a kind outside 1..11, fields 7 to 9 keep whatever that slot held
                // before.
                switch (kind) {
                    case 1: {
                        slots[base + 8] = animPair;
                        // Stores how many frames the chosen sequence has, so draw can spread them
                        // over the lifetime without asking the animation again.
                        slots[base + 9] = SceneManager.animations[43].getFrameCount(animPair);
                        slots[base + 7] = 43;
                        break;
                    }
                    case 2: {
                        slots[base + 8] = animPair;
                        slots[base + 9] = SceneManager.animations[42].getFrameCount(animPair);
                        slots[base + 7] = 42;
                        break;
                    }
                    case 3:
                    case 7:
                    case 8: {
                        slots[base + 8] = animPair;
                        slots[base + 9] = SceneManager.animations[44].getFrameCount(animPair);
                        slots[base + 7] = 44;
                        break;
                    }
                    case 4: {
                        slots[base + 8] = animPair;
                        slots[base + 9] = SceneManager.animations[48].getFrameCount(animPair);
                        slots[base + 7] = 48;
                        break;
                    }
                    case 5: {
                        slots[base + 8] = animPair;
                        slots[base + 9] = SceneManager.animations[49].getFrameCount(animPair);
                        slots[base + 7] = 49;
                        break;
                    }
                    case 6: {
                        slots[base + 8] = animPair;
                        slots[base + 9] = SceneManager.animations[50].getFrameCount(animPair);
                        slots[base + 7] = 50;
                        break;
                    }
                    case 9: {
                        slots[base + 8] = animPair;
                        slots[base + 9] = SceneManager.animations[45].getFrameCount(animPair);
                        slots[base + 7] = 45;
                        break;
                    }
                    case 10: {
                        slots[base + 8] = animPair;
                        slots[base + 9] = SceneManager.animations[46].getFrameCount(animPair);
                        slots[base + 7] = 46;
                        break;
                    }
                    case 11: {
                        slots[base + 8] = animPair;
                        slots[base + 9] = SceneManager.animations[47].getFrameCount(animPair);
                        slots[base + 7] = 47;
                        break;
                    }
                }
                slots[base + 13] = layer;
                // Returning here makes one spawn call claim exactly one slot.
                return;
            }
        }
    }

    public final void update() {
        if (slots == null) {
            return;
        }
        // Walks all 100 slots rather than only occupied ones; an expired slot is left alone by the
        // time-versus-lifetime test further down.
        for (int i = 0; i < 100; ++i) {
            int base = i * 14;
            // Animation gates: kind==3 ignores pausedForAnimation, kind==1 ignores waitingForInteraction
            if (GameScreen.pausedForAnimation && slots[base + 6] != 3) {
                continue;
            }
            if (GameScreen.waitingForInteraction && slots[base + 6] != 1) {
                continue;
            }

            // delay phase
            if (slots[base + 10] > 0) {
                // A delay of 3 skips three updates, and motion begins on the fourth. A waiting
                // effect is not drawn either, because draw also requires delay <= 0.
                slots[base + 10]--;
                continue;
            }

            // lifetime phase
            if (slots[base + 11] >= slots[base + 12]) {
                // An expired slot keeps its data, so this check and draw's matching check stop it
                // from moving or being shown until spawn reuses it.
                continue;
            }

            // Time is counted before moving, so an effect with lifetime 5 moves on five updates
            // and is freed on the fifth.
            slots[base + 11]++;
            int kind = slots[base + 6];
            // Position takes the old velocity before acceleration is added, as in a plain Euler
            // step. Kind 11 gets no acceleration at all.
            slots[base + 0] += slots[base + 2];
            slots[base + 1] += slots[base + 3];
            switch (kind) {
                case 2: {
                    // With vy = -300 and ay = 100, vy goes -200, -100, 0 and then stays at 0, so
                    // this kind rises, slows and stops but never falls back.
                    slots[base + 2] += slots[base + 4];
                    slots[base + 3] += slots[base + 5];
                    if (slots[base + 3] > 0) {
                        slots[base + 3] = 0; // never let it move downward
                    }
                    break;
                }
                case 11: {
                    // wrap around the screen edges and reverse horizontal speed at the end of each cycle
                    int px;
                    // 61440 is 240 << 8 and 81920 is 320 << 8, so the wrap shifts by one 240 by
                    // 320 view in fixed point. Example: cameraX 100 and px 100 fails the strict
                    // inequality and moves to px 340, just past the right edge test, which needs
                    // px > 340 to wrap back.
                    if ((px = slots[base + 0] >> 8) <= CameraView.cameraX) {
                        slots[base + 0] += 61440; // wrap to the right
                    } else if (px > CameraView.cameraX + 240) {
                        slots[base + 0] -= 61440; // wrap to the left
                    }
                    int py;
                    if ((py = slots[base + 1] >> 8) <= CameraView.cameraY) {
                        slots[base + 1] += 81920; // wrap down
                    } else if (py > CameraView.cameraY + 320) {
                        slots[base + 1] -= 81920; // wrap up
                    }
                    // Resetting time to 0 here means kind 11 never reaches the expiry check below,
                    // so it stays alive until release. Each cycle of lifetime updates reverses its
                    // horizontal drift.
                    if (slots[base + 11] >= slots[base + 12]) {
                        slots[base + 11] = 0;
                        slots[base + 2] = -slots[base + 2];
                    }
                    break;
                }
                default: {
                    slots[base + 2] += slots[base + 4];
                    slots[base + 3] += slots[base + 5];
                }
            }

            if (slots[base + 11] >= slots[base + 12]) {
                // Only the bit is cleared; the slot's fields stay as they were, and the time >=
                // lifetime test is what hides the slot from update and draw.
                occupied.setBit(i, false);
            }
        }
    }

    public final void draw(Graphics g, int cx, int cy) {
        if (slots == null) {
            return;
        }
        // Both values are kept from one loop pass to the next, so the draw call always uses the
        // last values set by the switch.
        int frame = 0;
        int animIndex = 0;
        for (int i = 0; i < 100; ++i) {
            int base = i * 14;
            // Lifetime is at least 1 past this test, because time never goes below 0 and must be
            // under it, so the divisions below never divide by zero.
            if (slots[base + 11] < slots[base + 12] && slots[base + 10] <= 0) {
                int kind = slots[base + 6];
                int px = slots[base + 0] >> 8;
                int py = slots[base + 1] >> 8;
                switch (kind) {
                    case 1: {
                        int frameIdx;
                        // The frame index scales elapsed time onto the frame count: 8 frames, time
                        // 5 and lifetime 20 give 8 * 5 / 20 = 2. An index at or past the end holds
                        // on the last frame.
                        if ((frameIdx = slots[base + 9] * slots[base + 11] / slots[base + 12]) >= slots[base + 9]) {
                            frameIdx = slots[base + 9] - 1;
                        }
                        animIndex = slots[base + 7];
                        frame = SceneManager.animations[animIndex].getFrameId(slots[base + 8], frameIdx);
                        break;
                    }
                    case 2: {
                        int frameIdx;
                        if ((frameIdx = slots[base + 9] * slots[base + 11] / slots[base + 12]) >= slots[base + 9]) {
                            frameIdx = slots[base + 9] - 1;
                        }
                        animIndex = slots[base + 7];
                        frame = SceneManager.animations[animIndex].getFrameId(slots[base + 8], frameIdx);
                        break;
                    }
                    case 3: {
                        int frameIdx;
                        if ((frameIdx = slots[base + 9] * slots[base + 11] / slots[base + 12]) >= slots[base + 9]) {
                            frameIdx = slots[base + 9] - 1;
                        }
                        animIndex = slots[base + 7];
                        frame = SceneManager.animations[animIndex].getFrameId(slots[base + 8], frameIdx);
                        break;
                    }
                    case 4: {
                        int frameIdx;
                        if ((frameIdx = slots[base + 9] * slots[base + 11] / slots[base + 12]) >= slots[base + 9]) {
                            frameIdx = slots[base + 9] - 1;
                        }
                        animIndex = slots[base + 7];
                        frame = SceneManager.animations[animIndex].getFrameId(slots[base + 8], frameIdx);
                        break;
                    }
                    case 5: {
                        int frameIdx;
                        if ((frameIdx = slots[base + 9] * slots[base + 11] / slots[base + 12]) >= slots[base + 9]) {
                            frameIdx = slots[base + 9] - 1;
                        }
                        animIndex = slots[base + 7];
                        frame = SceneManager.animations[animIndex].getFrameId(slots[base + 8], frameIdx);
                        break;
                    }
                    case 6: {
                        int frameIdx;
                        if ((frameIdx = slots[base + 9] * slots[base + 11] / slots[base + 12]) >= slots[base + 9]) {
                            frameIdx = slots[base + 9] - 1;
                        }
                        animIndex = slots[base + 7];
                        frame = SceneManager.animations[animIndex].getFrameId(slots[base + 8], frameIdx);
                        break;
                    }
                    case 7: {
                        int frameIdx;
                        if ((frameIdx = slots[base + 9] * slots[base + 11] / slots[base + 12]) >= slots[base + 9]) {
                            frameIdx = slots[base + 9] - 1;
                        }
                        animIndex = slots[base + 7];
                        frame = SceneManager.animations[animIndex].getFrameId(slots[base + 8], frameIdx);
                        break;
                    }
                    case 8: {
                        int frameIdx;
                        if ((frameIdx = slots[base + 9] * slots[base + 11] / slots[base + 12]) >= slots[base + 9]) {
                            frameIdx = slots[base + 9] - 1;
                        }
                        animIndex = slots[base + 7];
                        frame = SceneManager.animations[animIndex].getFrameId(slots[base + 8], frameIdx);
                        break;
                    }
                    case 9: {
                        int frameIdx;
                        if ((frameIdx = slots[base + 9] * slots[base + 11] / slots[base + 12]) >= slots[base + 9]) {
                            frameIdx = slots[base + 9] - 1;
                        }
                        animIndex = slots[base + 7];
                        frame = SceneManager.animations[animIndex].getFrameId(slots[base + 8], frameIdx);
                        break;
                    }
                    case 10: {
                        int frameIdx;
                        if ((frameIdx = slots[base + 9] * slots[base + 11] / slots[base + 12]) >= slots[base + 9]) {
                            frameIdx = slots[base + 9] - 1;
                        }
                        animIndex = slots[base + 7];
                        frame = SceneManager.animations[animIndex].getFrameId(slots[base + 8], frameIdx);
                        break;
                    }
                    case 11: {
                        int frameIdx;
                        if ((frameIdx = slots[base + 9] * slots[base + 11] / slots[base + 12]) >= slots[base + 9]) {
                            // Unlike the other kinds, an index at or past the end restarts at
                            // frame 0. This matches kind 11's time being reset each cycle in
                            // update.
                            frameIdx = 0;
                        }
                        animIndex = slots[base + 7];
                        frame = SceneManager.animations[animIndex].getFrameId(slots[base + 8], frameIdx);
                        break;
                    }
                }
                // A negative frame id from getFrameId is drawn as frame 0.
                if (frame < 0) {
                    frame = 0;
                }
                // cx and cy turn world coordinates into screen coordinates; both flip flags are
                // false.
                SceneManager.animations[animIndex].draw(g, px - cx, py - cy, false, false, frame, true);
            }
        }
    }
}
