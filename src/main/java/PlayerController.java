/*
 * Drives the player actor one frame at a time: update advances a per-mode step index, reads that
 * mode's row of stateSpeeds and stateOffsets, checks GameCanvas key masks and the tile map, and
 * usually ends with a move by the frame's horizontal and vertical step. Transitions are not
 * applied in place; update and the private try helpers post type-1 events carrying a mode number
 * and type-0 events carrying a facing value to EventQueue. setMode resets the step counters and
 * starts the mode's animation. onLoaded has to run before setMode or update, since it creates
 * boxesOut and queues mode 0.
 */
import java.util.Vector;

/**
 * PlayerController — player state machine.
 *
 * Each mode's behavior is encoded as a branch in the update() switch. Input bits are
 * GameCanvas key masks. Mode changes and facing changes are queued through EventQueue.
 */
public final class PlayerController extends Actor {

    public PlayerController() { super(); }

    /** Per-mode horizontal step for each frame (row index = mode); negated when facingRight. */
    private static final byte[][] stateSpeeds = {
        {},                   // 0
        {8, 8, 8, 8, 8, 8},   // 1
        {6, 6, 6, 6, 6, 6},   // 2
        {6, 6, 6, 6, 6, 6},   // 3
        {}, {}, {}, {}, {}, {}, {},
        {6, 6, 6, 6, 6, 6},   // 11
        {10, 8, 5, 3},        // 12
        {}, {},
        {6, 6, 6, 6, 6},      // 15
        {6, 6, 6, 6, 6, 6},   // 16
        {6, 6, 6, 6, 6, 6},   // 17
        {8, 8, 8, 8, 8}       // 18
    };
    /** Per-mode vertical step for each frame (row index = mode). */
    private static final byte[][] stateOffsets = {
        {}, {},
        {-28, -23, -19, -14, -10, -6},   // 2
        {2, 6, 10, 15, 20, 24},          // 3
        {}, {}, {}, {}, {}, {}, {},
        {30, 30, 30, 30, 30, 30},        // 11
        {}, {}, {},
        {-2, -3, 3, 2, 1},               // 15
        {2, 6, 10, 15, 20, 24},          // 16
        {2, 6, 10, 15, 20, 24},          // 17
        {-2, -3, 3, 12, 24, 30}          // 18
    };

    /**
     * Created with capacity 1 in onLoaded; clear empties it and then drops it.
     */
    private Vector pendingEvents;
    /**
     * Starts at -1 because update increments before reading, so the first frame of a mode reads
     * index 0; setMode puts it back to -1.
     */
    private int    stepIndex = -1;
    private int    altStepIndex = -1;
    private int    moveDelta, offsetDelta;
    /**
     * Set once the step index has passed the end of the mode's stateSpeeds row; only setMode
     * clears it. Mode 2 and checkLanding read it.
     */
    private boolean finished2;
    /**
     * Gates tryHoldMove, which refuses while this is 1 or more. Trace: starting at 1, entering
     * mode 2 makes it 0, so one hold move is allowed; that move re-enters mode 2 and makes it 1
     * again, so no second one until mode 6 resets it to 1 and the next mode 2 entry brings it back
     * to 0.
     */
    private int    phase2 = 1;
    /**
     * Once true, modes 2 and 3 apply the horizontal step every frame even with no direction key;
     * tryFallNext sets it, while tryDropMove's mask-16388 branch, tryHoldMove's mask-16388 branch
     * and checkBlocked clear it.
     */
    private boolean fastMode = false;

    /**
     * Creates the three two-int boxesOut slots that setMode passes on for modes 7 to 10, 16 and
     * 17, then queues mode 0 for this slot.
     */
    protected final void onLoaded() {
        speed = 0;
        layer  = 1;
        width = 0;
        pendingEvents = new Vector(1);
        boxesOut = new int[3][2];
        EventQueue.getInstance().post(1, slot, 0);
    }

    /**
     * After this pendingEvents and boxesOut are null, so onLoaded must run again before setMode
     * reaches a mode that reads boxesOut[2].
     */
    public final void clear() {
        super.clear();
        pendingEvents.removeAllElements();
        pendingEvents = null;
        boxesOut = null;
        data = null;
    }

    // Horizontal step of the current frame; negated when facingRight.
    private int lookupStepValue(boolean dummy) {
        // stepIndex must already be in range, so this is only called from update after its
        // increment; right after setMode it is -1 and would throw. Example: mode 1 gives -8 when
        // facingRight and 8 otherwise.
        return facingRight ? -stateSpeeds[mode][stepIndex] : stateSpeeds[mode][stepIndex];
    }

    private int lookupStepOffset() {
        // Unlike the horizontal step, this is never negated by facing; mode 2 rows are negative
        // and mode 3 rows positive.
        return stateOffsets[mode][stepIndex];
    }

    /**
     * Every entry clears both step indices and finished2, so the new mode reads its tables from
     * index 0 on the next update.
     */
    public final void setMode(byte m) {
        stepIndex = -1;
        altStepIndex = -1;
        finished2 = false;
        this.mode = m;
        switch (m) {
            case 0:
                frameWidth = 0;
                frameHeight = 0;
                start(1, true, true);
                break;
            case 1:
                start(0, true, true);
                break;
            case 2:
                frameWidth = 0;
                frameHeight = 0;
                // phase was set by whichever helper queued this mode: 5 or 8 from tryDropMove, 16
                // from tryHoldMove, and is used as the animation id.
                start(phase, true, true);
                // Toggles between 1 and 0: from 1 it becomes 2 % 2 = 0, from 0 it becomes 1.
                phase2 = ++phase2 % 2;
                break;
            case 3: {
                // Read before start(6, ...) is called, so it names the animation that was playing
                // on entry; 0x10 and 0x11 are the ones mode 2 uses after a hold move.
                int lastAnim = animId;
                frameWidth = 0;
                frameHeight = 0;
                start(6, true, false);
                if (lastAnim == 0x11 || lastAnim == 0x10) {
                    // push down when any tile covered by the collision box is empty
                    int rows = (colBottom / TileMap.tileHeight) - (colTop / TileMap.tileHeight) + 1;
                    // Example: colTop 10, colBottom 40 and tileHeight 16 give 40/16 - 10/16 + 1 =
                    // 3 rows; the scan stops at the first empty tile it finds.
                    int cols = (colRight / TileMap.tileWidth) - (colLeft / TileMap.tileWidth) + 1;
                    boolean emptyBelow = false;
                    for (int c = 0; c < cols; c++) {
                        for (int r = 0; r < rows; r++) {
                            if (TileMap.getTile(colLeft + c * TileMap.tileWidth, colTop + r * TileMap.tileHeight) == 0) {
                                emptyBelow = true;
                                break;
                            }
                        }
                        if (emptyBelow) break;
                    }
                    // A single 24-pixel vertical nudge, applied at most once per entry.
                    if (emptyBelow) move(0, 0x18);
                }
                break;
            }
            case 4:
                frameWidth = 0;
                frameHeight = 0;
                start(2, true, false);
                break;
            case 5:
                frameWidth = 0;
                frameHeight = 0;
                start(3, true, false);
                break;
            case 6:
                frameWidth = 0;
                frameHeight = 0;
                start(7, true, false);
                phase2 = 1;
                break;
            case 7:
            case 8:
                frameWidth = 0;
                frameHeight = 0;
                // Animation 0xb when phase is 0, else 0xf; modes 9, 10, 16 and 17 follow the same
                // rule with 0xc and 0xd.
                start(phase == 0 ? 0xb : 0xf, true, false);
                int stateData = -1;
                // mode already equals m here, so odd-numbered modes 7 and 9 and mode 16 read
                // lastSceneType, and the others read lastAnimType.
                if (mode == 7) stateData = SceneManager.lastSceneType;
                else if (mode == 8) stateData = SceneManager.lastAnimType;
                // A negative value means nothing is posted; otherwise a type-2 event carries it
                // with the facing as 1 or 0 and the boxesOut[2] slot.
                if (stateData >= 0) {
                    EventQueue.getInstance().postWithData(2, slot, stateData,
                        facingRight ? 1 : 0, 1, boxesOut[2]);
                }
                break;
            case 9:
            case 10:
                frameWidth = 0;
                frameHeight = 0;
                start(phase == 0 ? 0xc : 0xf, true, false);
                stateData = -1;
                if (mode == 9) stateData = SceneManager.lastSceneType;
                else if (mode == 10) stateData = SceneManager.lastAnimType;
                if (stateData >= 0) {
                    EventQueue.getInstance().postWithData(2, slot, stateData,
                        facingRight ? 1 : 0, 1, boxesOut[2]);
                }
                break;
            case 11:
                frameWidth = 0;
                frameHeight = 0;
                start(6, true, true);
                break;
            case 12:
                frameWidth = 0;
                frameHeight = 0;
                start(9, true, false);
                break;
            case 13:
                frameWidth = 0;
                frameHeight = 0;
                start(0xe, true, false);
                break;
            case 14:
                frameWidth = 0;
                frameHeight = 0;
                start(0x14, true, false);
                break;
            case 15:
                frameWidth = 0;
                frameHeight = 0;
                start(10, true, false);
                break;
            case 16:
            case 17:
                frameWidth = 0;
                frameHeight = 0;
                start(phase == 0 ? 0xd : 0xf, true, false);
                stateData = -1;
                if (mode == 16) stateData = SceneManager.lastSceneType;
                else if (mode == 17) stateData = SceneManager.lastAnimType;
                if (stateData >= 0) {
                    EventQueue.getInstance().postWithData(2, slot, stateData,
                        facingRight ? 1 : 0, 1, boxesOut[2]);
                }
                break;
            case 18:
                frameWidth = 0;
                frameHeight = 0;
                start(19, true, false);
                break;
        }
    }

    public final void update() {
        if (active) {
            // While active, spare counts frames and dirty is true on every even count; at 0x2a =
            // 42 frames setLooping(false) ends the cycle.
            spare++;
            dirty = spare % 2 == 0;
            if (spare >= 0x2a) setLooping(false);
        }
        stepIndex++;
        altStepIndex++;
        // Example: mode 12 has 4 entries, so the fifth update raises stepIndex to 4, which wraps
        // to 0 if loop is set and otherwise stays at 3. Empty rows reach this on their first
        // frame, so finished2 is set at once there.
        if (stepIndex >= stateSpeeds[mode].length) {
            if (loop) { stepIndex = 0; altStepIndex = 0; }
            else { stepIndex--; altStepIndex--; }
            finished2 = true;
        }
        switch (mode) {
            case 0: {
                // Idle: an isFree result queues mode 3. Otherwise the helpers are tried in order
                // and the first that posts stops the rest; the held mask 1 queues mode 8, and
                // tryCharge is the last resort. No move is made here.
                if (isFree(this)) {
                    EventQueue.getInstance().post(1, slot, 3);
                } else if (tryPrimaryMove() || tryDropMove() || recalcBounds() || tryLeft()) {
                } else if (GameCanvas.isKeyHeld(1)) {
                    EventQueue.getInstance().post(1, slot, 8);
                } else {
                    tryCharge();
                }
                return;
            }
            case 1: {
                // Walking continues only while the mask for the current facing is down (4112 when
                // facingRight, else 8256); releasing it queues mode 0.
                if (!GameCanvas.isKeyHeldOrTapped(facingRight ? 4112 : 8256)) {
                    EventQueue.getInstance().post(1, slot, 0);
                } else if (!isFree(this)) {
                    tryDropMove();
                    tryCharge();
                    // The walk step is only applied by move when pushAlongRow returns false.
                    frameWidth = moveDelta = lookupStepValue(true);
                    if (!pushAlongRow(this, frameWidth)) move(frameWidth, 0);
                } else {
                    EventQueue.getInstance().post(1, slot, 3);
                }
                return;
            }
            case 2: {
                frameHeight = offsetDelta = lookupStepOffset();
                // A hold move starts animation 0x10, which hands over to looping 0x11 once it
                // finishes.
                if (animId == 0x10 && finished) start(0x11, true, true);
                // Without fastMode the horizontal step is zero unless tryFallNext sees a direction
                // key, which also turns fastMode on for later frames.
                if (fastMode) {
                    tryFallNext();
                    frameWidth = moveDelta = lookupStepValue(true);
                    if (pushAlongRow(this, frameWidth)) frameWidth = 0;
                } else {
                    frameWidth = 0;
                    if (tryFallNext()) {
                        frameWidth = moveDelta = lookupStepValue(true);
                        if (pushAlongRow(this, frameWidth)) frameWidth = 0;
                    }
                }
                if (!tryHoldMove()) {
                    // Unless a hold move was queued, the rise ends after all six offsets or when
                    // resolveSlope reports true; the vertical step is zeroed so the shared move at
                    // the end does not apply it.
                    if (finished2 || resolveSlope(this, frameHeight)) {
                        EventQueue.getInstance().post(1, slot, 3);
                        frameHeight = 0;
                    }
                }
                // Both run every frame of the rise: the tapped mask 65568 queues mode 16 and the
                // held mask 1 queues mode 17.
                tryBonus();
                tryRotate();
                break;
            }
            case 3: {
                // Falls with growing offsets 2 to 24; checkLanding can queue mode 11, and an
                // isPathClear result of true queues mode 6 and cancels the vertical step.
                frameHeight = offsetDelta = lookupStepOffset();
                if (fastMode) {
                    tryFallNext();
                    frameWidth = moveDelta = lookupStepValue(true);
                    if (pushAlongRow(this, frameWidth)) frameWidth = 0;
                } else {
                    frameWidth = 0;
                    if (tryFallNext()) {
                        frameWidth = moveDelta = lookupStepValue(true);
                        if (pushAlongRow(this, frameWidth)) frameWidth = 0;
                    }
                }
                if (!tryHoldMove()) checkLanding();
                if (isPathClear(frameHeight)) {
                    EventQueue.getInstance().post(1, slot, 6);
                    frameHeight = 0;
                }
                tryBonus();
                tryRotate();
                break;
            }
            case 4: {
                // When checkBlocked finds nothing, the first matching key check wins; the two
                // direction masks queue a facing change before mode 5.
                if (!checkBlocked()) {
                    if (GameCanvas.isKeyTapped(16388)) {
                        EventQueue.getInstance().post(1, slot, 5);
                    } else if (GameCanvas.isKeyHeld(8256)) {
                        EventQueue.getInstance().post(0, slot, 0);
                        EventQueue.getInstance().post(1, slot, 5);
                    } else if (GameCanvas.isKeyHeld(4112)) {
                        EventQueue.getInstance().post(0, slot, 1);
                        EventQueue.getInstance().post(1, slot, 5);
                    } else if (tryRight()) {
                    } else if (GameCanvas.isKeyHeld(1)) {
                        EventQueue.getInstance().post(1, slot, 10);
                    } else if (tryCharge() || tryDropMove()) {
                    }
                }
                return;
            }
            case 5: {
                if (finished) {
                    // Samples the tiles under the two top corners of the collision box once the
                    // animation ends; a tile value of 0 or 8 under either corner sends the player
                    // back to mode 4.
                    int lt = TileMap.getTile(colLeft, colTop);
                    int rt = TileMap.getTile(colRight, colTop);
                    if (lt == 0 || lt == 8 || rt == 0 || rt == 8) {
                        EventQueue.getInstance().post(1, slot, 4);
                    } else if (tryPrimaryMove()) {
                    } else {
                        EventQueue.getInstance().post(1, slot, 0);
                    }
                }
                return;
            }
            case 6: {
                if (!(tryPrimaryMove() || recalcBounds() || tryCharge()) && finished) {
                    EventQueue.getInstance().post(1, slot, 0);
                }
                return;
            }
            case 7:
            case 8: {
                // Modes 7 to 10 wait for their animation to end; tryLeft or tryRight may chain
                // another one first.
                if (finished && !tryLeft()) {
                    EventQueue.getInstance().post(1, slot, 0);
                }
                return;
            }
            case 9:
            case 10: {
                if (finished && !tryRight()) {
                    EventQueue.getInstance().post(1, slot, 4);
                }
                return;
            }
            case 11: {
                frameHeight = offsetDelta = lookupStepOffset();
                // Horizontal drift only happens while tryFallNext sees a direction key; an
                // isPathClear result of true queues mode 14 unless a hold move was taken.
                if (tryFallNext()) {
                    frameWidth = moveDelta = lookupStepValue(true);
                    if (pushAlongRow(this, frameWidth)) frameWidth = 0;
                } else frameWidth = 0;
                if (!tryHoldMove()) {
                    if (isPathClear(frameHeight)) {
                        EventQueue.getInstance().post(1, slot, 0xe);
                        frameHeight = 0;
                    }
                }
                tryBonus();
                break;
            }
            case 12: {
                // The slide steps 10, 8, 5, 3 are applied each frame until the animation ends,
                // which queues mode 4; an isFree result queues mode 3 instead.
                if (isFree(this)) {
                    EventQueue.getInstance().post(1, slot, 3);
                } else {
                    if (finished) EventQueue.getInstance().post(1, slot, 4);
                    frameWidth = moveDelta = lookupStepValue(true);
                    if (!pushAlongRow(this, frameWidth)) move(frameWidth, 0);
                }
                return;
            }
            case 13: {
                if (!checkBlocked()) {
                    if (finished) EventQueue.getInstance().post(1, slot, 4);
                }
                return;
            }
            case 14: {
                // Holding mask 33024 on animation frame 3 queues mode 4 before the finished check
                // is reached.
                if (this.frameIndex == 3 && GameCanvas.isKeyHeld(33024)) {
                    EventQueue.getInstance().post(1, slot, 4);
                    return;
                }
                if (finished) {
                    if (!tryPrimaryMove()) EventQueue.getInstance().post(1, slot, 0);
                }
                return;
            }
            case 15: {
                // The step is negated again, so it runs against the facing. Example: facingRight
                // gives lookup -6 and frameWidth +6.
                frameWidth = -(moveDelta = lookupStepValue(true));
                frameHeight = offsetDelta = lookupStepOffset();
                checkLanding();
                if (isPathClear(frameHeight)) {
                    EventQueue.getInstance().post(1, slot, 0xe);
                    frameHeight = 0;
                }
                if (pushAlongRow(this, frameWidth)) frameWidth = 0;
                move(frameWidth, frameHeight);
                return;
            }
            case 16:
            case 17: {
                // Modes 16 and 17 share this; unlike mode 3 they never try a hold move, and they
                // call move themselves.
                frameHeight = offsetDelta = lookupStepOffset();
                if (tryFallNext()) {
                    frameWidth = moveDelta = lookupStepValue(true);
                    if (pushAlongRow(this, frameWidth)) frameWidth = 0;
                } else frameWidth = 0;
                checkLanding();
                if (isPathClear(frameHeight)) {
                    EventQueue.getInstance().post(1, slot, 6);
                    frameHeight = 0;
                }
                move(frameWidth, frameHeight);
                return;
            }
            case 18: {
                // Once isPathClear has returned true, paused stops all further motion in this
                // mode.
                if (paused) return;
                frameWidth = -(moveDelta = lookupStepValue(true));
                frameHeight = offsetDelta = lookupStepOffset();
                if (isPathClear(frameHeight)) { paused = true; frameHeight = 0; }
                if (pushAlongRow(this, frameWidth)) frameWidth = 0;
                break;
            }
            default:
                return;
        }
        // Only modes 2, 3, 11 and 18 reach this shared move; the other modes return before it.
        move(frameWidth, frameHeight);
    }

    public final void setLooping(boolean b) {
        active = b;
        // Turning the cycle on restarts the frame count; turning it off clears dirty and tag.
        if (active) spare = 0; else { dirty = false; tag = 0; }
    }

    // ── Movement primitives ────────────────────────────────────────────

    private boolean tryPrimaryMove() {
        // Mask 8256 goes with facing value 0 and mask 4112 with facing value 1, the value setMode
        // sends for facingRight; both then queue mode 1.
        if (GameCanvas.isKeyHeld(8256)) {
            EventQueue.getInstance().post(0, slot, 0);
            EventQueue.getInstance().post(1, slot, 1);
            return true;
        }
        if (GameCanvas.isKeyHeld(4112)) {
            EventQueue.getInstance().post(0, slot, 1);
            EventQueue.getInstance().post(1, slot, 1);
            return true;
        }
        return false;
    }

    /**
     * Picks the jump variant for mode 2: the tapped mask 16388 gives phase 5 without drift, while
     * tapped 8 or 2 with the other side's mask not down gives phase 8 with drift and a queued
     * facing change.
     */
    private boolean tryDropMove() {
        if (GameCanvas.isKeyTapped(16388)) {
            EventQueue.getInstance().post(1, slot, 2);
            phase = 5;
            fastMode = false;
            return true;
        }
        if (GameCanvas.isKeyTapped(8) && !GameCanvas.isKeyHeldOrTapped(4112)) {
            EventQueue.getInstance().post(0, slot, 0);
            EventQueue.getInstance().post(1, slot, 2);
            phase = 8;
            fastMode = true;
            return true;
        }
        if (GameCanvas.isKeyTapped(2) && !GameCanvas.isKeyHeldOrTapped(8256)) {
            EventQueue.getInstance().post(0, slot, 1);
            EventQueue.getInstance().post(1, slot, 2);
            phase = 8;
            fastMode = true;
            return true;
        }
        return false;
    }

    /**
     * The second jump: requires unlock 0 and phase2 at 0, and always uses phase 16, which mode 2
     * plays as animation 0x10.
     */
    private boolean tryHoldMove() {
        if (!GameState.isUnlocked(0)) return false;
        if (phase2 >= 1) return false;
        if (GameCanvas.isKeyTapped(16388)) {
            EventQueue.getInstance().post(1, slot, 2);
            phase = 16;
            fastMode = false;
            return true;
        }
        if (GameCanvas.isKeyTapped(8)) {
            EventQueue.getInstance().post(0, slot, 0);
            EventQueue.getInstance().post(1, slot, 2);
            phase = 16;
            fastMode = true;
            return true;
        }
        if (GameCanvas.isKeyTapped(2)) {
            EventQueue.getInstance().post(0, slot, 1);
            EventQueue.getInstance().post(1, slot, 2);
            phase = 16;
            fastMode = true;
            return true;
        }
        return false;
    }

    private boolean tryBonus() {
        // Uses the same mask 65568 as tryLeft and tryRight, but tapped rather than held.
        if (GameCanvas.isKeyTapped(65568)) {
            EventQueue.getInstance().post(1, slot, 0x10);
            return true;
        }
        return false;
    }

    private boolean tryRotate() {
        // Queues mode 17 (0x11).
        if (GameCanvas.isKeyHeld(1)) {
            EventQueue.getInstance().post(1, slot, 0x11);
            return true;
        }
        return false;
    }

    private boolean recalcBounds() {
        // Queues mode 13 (0xd).
        if (GameCanvas.isKeyHeld(33024)) {
            EventQueue.getInstance().post(1, slot, 0xd);
            return true;
        }
        return false;
    }

    private boolean tryLeft() {
        // Queues mode 7; tryRight below queues mode 9 for the same held mask.
        if (GameCanvas.isKeyHeld(65568)) {
            EventQueue.getInstance().post(1, slot, 7);
            return true;
        }
        return false;
    }

    private boolean tryRight() {
        if (GameCanvas.isKeyHeld(65568)) {
            EventQueue.getInstance().post(1, slot, 9);
            return true;
        }
        return false;
    }

    private boolean tryFallNext() {
        // Any direction key returns true and sets fastMode; the key opposite the current facing
        // also queues a facing change, value 0 when facingRight and 1 otherwise.
        if (facingRight) {
            if (GameCanvas.isKeyHeldOrTapped(4112) || GameCanvas.isKeyHeldOrTapped(2)) {
                fastMode = true; return true;
            }
            if (GameCanvas.isKeyHeldOrTapped(8256) || GameCanvas.isKeyHeldOrTapped(8)) {
                fastMode = true; EventQueue.getInstance().post(0, slot, 0); return true;
            }
        } else {
            if (GameCanvas.isKeyHeldOrTapped(8256) || GameCanvas.isKeyHeldOrTapped(8)) {
                fastMode = true; return true;
            }
            if (GameCanvas.isKeyHeldOrTapped(4112) || GameCanvas.isKeyHeldOrTapped(2)) {
                fastMode = true; EventQueue.getInstance().post(0, slot, 1); return true;
            }
        }
        return false;
    }

    private boolean checkLanding() {
        // Both the step row and the animation must be done before mode 11 is queued.
        if (finished2 && finished) {
            EventQueue.getInstance().post(1, slot, 0xb);
            return true;
        }
        return false;
    }

    private boolean tryCharge() {
        // Requires unlock 1; each tap is accepted only when none of the three listed opposing
        // masks are down, and it queues a facing change plus mode 12.
        if (!GameState.isUnlocked(1)) return false;
        if (GameCanvas.isKeyTapped(512)
            && !GameCanvas.isKeyHeldOrTapped(128)
            && !GameCanvas.isKeyHeldOrTapped(16)
            && !GameCanvas.isKeyHeldOrTapped(2)) {
            EventQueue.getInstance().post(0, slot, 0);
            EventQueue.getInstance().post(1, slot, 0xc);
            return true;
        }
        if (GameCanvas.isKeyTapped(128)
            && !GameCanvas.isKeyHeldOrTapped(512)
            && !GameCanvas.isKeyHeldOrTapped(64)
            && !GameCanvas.isKeyHeldOrTapped(8)) {
            EventQueue.getInstance().post(0, slot, 1);
            EventQueue.getInstance().post(1, slot, 0xc);
            return true;
        }
        return false;
    }

    private boolean checkBlocked() {
        if (GameCanvas.isKeyTapped(33024)) {
            // Example: colLeft 20, colRight 40, tileWidth 16 give 2 - 1 = 1, so the loop samples x
            // = 20 and 36 along colBottom; a 0 result is raised to 1, so two columns are always
            // checked.
            int colCount = Math.abs(colRight / TileMap.tileWidth) - Math.abs(colLeft / TileMap.tileWidth);
            if (colCount == 0) colCount = 1;
            boolean blocked = false;
            for (int c = 0; c <= colCount; c++) {
                int t = TileMap.getTile(colLeft + c * TileMap.tileWidth, colBottom);
                if (t == 7) { blocked = true; break; }
            }
            if (blocked) {
                fastMode = false;
                // Lowers the actor by one pixel before mode 3 is queued, and fastMode is cleared
                // so that fall starts without drift.
                posY++;
                EventQueue.getInstance().post(1, slot, 3);
                return true;
            }
        }
        return false;
    }
}
