/**
 * Behaviour depends on two values: kind, which every switch reads, and
 * mode, which setMode stores. A kind missing from a switch falls to default and does nothing
 * there, so a new kind needs entries in onLoaded, setMode and update wherever it should act.
 */
public final class Creature extends Actor {
    /**
     * Holds the caller's [x, y] array as given by setDestination, not a copy, so later writes to
     * that array move the creature too. While it is non-null, kinds 0 to 5 in mode 1 and kind 11
     * in mode 4 are put back on it each frame.
     */
    private int[] targetPoint = null;
    /**
     * The stats from here to attackDelay are written only by loadStats, which runs for kinds 23 to
     * 30 and 36. Every other kind keeps the zero defaults. No code in this class reads them back.
     */
    public int baseSpeed = 0;
    public int baseDamage = 0;
    public int maxDamage = 0;
    public int baseDefense = 0;
    public int baseRange = 0;
    public int baseCooldown = 0;
    public int attackPower = 0;
    public int attackRange = 0;
    public int attackDelay = 0;
    /**
     * onLoaded sets dirCode to 0 for kinds 0 to 4, to 5 for kinds 5 to 10 and 16 to 20, and to
     * data[1] for kinds 23 to 30. Kinds 11 to 14 never set it here, yet in mode 1 they read it to
     * pick a particle type. Any value other than 1 to 4 makes them spawn no particle.
     */
    public int dirCode = 0;


    /**
     * Runs once per creature load. It sets size, layer, pause state and hit-box storage from kind,
     * and reads the data array for the kinds that need it. So data must hold at least two entries
     * for kinds 23 to 30 and 37 to 41, and at least one for kind 31.
     */
    @Override
    protected final void onLoaded() {

        // Kinds 22, 42 to 50 and 60 to 63 are among the values that reach default and get no setup
        // at all.
        switch (kind) {

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                speed = 0;
                width = 10;
                dirCode = 0;
                // Kinds 0 to 4 start paused, and update returns at once for a paused creature.
                // They stay inert until setMode(1) clears paused, which is the only place in this
                // class that unpauses them.
                paused = true;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                speed = 0;
                width = 10;
                dirCode = 5;
                paused = false;
                break;
            case 11:
                speed = 0;
                width = 10;
                paused = false;
                // One row of two ints. Kind 11's own update never reads boxesOut[0], so this row
                // only matters to code outside the kind switches.
                boxesOut = new int[1][2];
                break;
            case 12:
            case 13:
            case 14:
                speed = 0;
                width = 10;
                paused = false;
                // A zero-row array, not null. Any read of boxesOut[0] for kinds 12 to 14 would
                // fail, and none of their paths do one.
                boxesOut = new int[0][2];
                break;
            case 15:
                speed = 0;
                // Mode-0 update decrements width every frame, so for kind 15 it counts down from
                // this starting value.
                width = -11;
                paused = false;
                break;
            case 16:
            case 18:
            case 20:
                speed = 0;
                width = 10;
                dirCode = 5;
                paused = false;
                break;
            case 17:
                speed = 0;
                width = 10;
                dirCode = 5;
                paused = false;
                break;
            case 19:
                speed = 0;
                width = 10;
                dirCode = 5;
                paused = false;
                break;
            case 21:
                speed = 0;
                width = 30;
                paused = false;
                dirty = false;
                // Posts event 1 with this slot and 0. That is the same form update uses when it
                // sends a creature back to mode 0, as kind 36 does in mode 7. Kinds 0 to 20 post
                // nothing here.
                EventQueue.getInstance().post(1, slot, 0);
                break;
            case 23:
            case 25:
                speed = 0;
                // layer is the value broadcastToOthers compares when it skips same-layer entries.
                layer = 2;
                width = -10;
                paused = false;
                // Kinds 23 and 25 pass boxesOut[0] to postWithData on their attack frame in mode
                // 1, so this row must exist before they first reach mode 1.
                boxesOut = new int[1][2];
                // data[0] indexes GameData.enemies; data[1] is copied into dirCode unchanged.
                loadStats(data[0]);
                dirCode = data[1];
                EventQueue.getInstance().post(1, slot, 0);
                break;

            case 27:
            case 28:
            case 29:
                speed = 0;
                layer = 2;
                width = -10;
                paused = false;
                // Kinds 27 to 29 get no boxesOut row. None of their mode 0, 1, 3 or 6 paths read
                // it, so boxesOut stays null after clear.
                loadStats(data[0]);
                dirCode = data[1];
                EventQueue.getInstance().post(1, slot, 0);
                break;

            case 24:
                speed = 0;
                layer = 2;
                width = -10;
                paused = false;
                boxesOut = new int[1][2];
                // Kind 24 reads boxesOut[0] in mode 1 on animation frame 1, tick 1.
                loadStats(data[0]);
                dirCode = data[1];
                EventQueue.getInstance().post(1, slot, 0);
                break;

            case 26:
                speed = 0;
                layer = 2;
                width = -10;
                paused = false;
                // Kind 26 posts boxesOut[0] on every mode-0 frame, not only on an attack frame.
                boxesOut = new int[1][2];
                loadStats(data[0]);
                dirCode = data[1];
                EventQueue.getInstance().post(1, slot, 0);
                break;

            case 30:
                speed = 0;
                layer = 2;
                width = -10;
                paused = false;
                // Mode 3 increments phase every 28 frames and picks mode 1 on even values and mode
                // 0 on odd ones. Starting from 0, the first switch goes to mode 0.
                phase = 0;
                boxesOut = new int[1][2];
                loadStats(data[0]);
                dirCode = data[1];
                EventQueue.getInstance().post(1, slot, 0);

                break;
            case 31:
                speed = 0;
                width = -20;
                paused = false;
                // Starting with dirty true lets the first overlapping frame in phase 1 post its
                // event. The phase-1 branch posts only when dirty is true.
                dirty = true;
                // phase 0 only tracks overlap in update; phase 1 also fires a one-shot post.
                // Other values do nothing there.
                phase = data[0];
                EventQueue.getInstance().post(1, slot, 0);

                break;

            case 32:
            case 33:
            case 34:
                speed = 0;
                width = -20;
                paused = false;
                dirty = false;
                EventQueue.getInstance().post(1, slot, 0);
                break;

            case 35:
                speed = 0;
                width = -20;
                paused = false;
                EventQueue.getInstance().post(1, slot, 0);
                break;

            case 36:
                speed = 0;
                width = -10;
                paused = false;
                dirty = false;
                // This kind reads stats from data[1] because data[0] is the cache bit index that
                // tryClaim and unlockSlot use for kind 36.
                loadStats(data[1]);
                EventQueue.getInstance().post(1, slot, 0);
                break;

            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
                speed = 0;
                // The width for kinds 37 to 41 comes straight from data[1] instead of a constant.
                width = data[1];
                paused = false;
                EventQueue.getInstance().post(1, slot, 0);
                break;

            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:

            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:

            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:

            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:

            case 91:
            case 92:
                // Kinds 51 to 92 share this setup. In mode 0 they move by (frameWidth,
                // frameHeight), and frameHeight grows by 2 after each move. Starting at 0 and 8,
                // the vertical steps run 8, 10, 12 and so on until isPathClear resets the step to
                // 0.
                speed = 0;
                width = 30;
                paused = false;
                dirty = false;
                frameWidth = 0;
                frameHeight = 8;
                EventQueue.getInstance().post(1, slot, 0);
                break;

            default:
                break;
        }
    }

    @Override
    public final void clear() {
        super.clear();
        boxesOut = null;
    }


    /**
     * Runs the entry action that the new mode needs for this kind, then stores the mode at the
     * very end. While the entry actions run, mode still holds the old value. The store also
     * happens for modes 2 and 5, which have no entry actions, and for kinds with no case in the
     * new mode.
     */
    @Override
    public final void setMode(byte newMode) {

        switch (newMode) {

            case 6: {
                // spare restarts at 0 because the mode-6 branches of update count up from it. Most
                // kinds stop at 5, and kind 30 stops at 25.
                this.spare = 0;
                switch (this.kind) {
                    case 30:
                        // Kind 30 only raises a GameScreen flag here. Its mode-6 update then runs
                        // the longer 25-frame sequence.
                        GameScreen.waitingForInteraction = true;
                        break;
                    case 33:
                        this.start(1, true, false);
                        break;
                    case 39:
                    case 41:
                        this.start(1, true, false);
                        break;
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                    case 64:
                    case 65:
                    case 66:
                    case 67:
                    case 68:
                    case 69:
                    case 70:
                    case 71:
                    case 72:
                    case 73:
                    case 74:
                    case 75:
                    case 76:
                    case 77:
                    case 78:
                    case 79:
                    case 80:
                    case 81:
                    case 82:
                    case 83:
                    case 84:
                    case 85:
                    case 86:
                    case 87:
                    case 88:
                    case 89:
                    case 90:
                    case 91:
                    case 92:
                        // For kinds 51 to 92, a non-negative data[0] sets the cache bit, so a
                        // later mode-0 entry for the same data removes the creature through
                        // tryClaim. Event 10 carries a number, a facing flag and a position, the
                        // same form kinds 6 to 10 use with 16 to 20.
                        if (this.data != null && this.data[0] >= 0) {
                            this.unlockSlot(0);
                        }
                        EventQueue.getInstance().post(8, this.slot);
                        EventQueue.getInstance().post(10, this.slot, 21, this.facingRight ? 1 : 0, 0, this.posX, this.posY);
                        break;
                    default:
                        break;
                }
                // Passes mode 6 on to the linked child. Kinds 11 to 14 clear parent.child when
                // they enter mode 1, so a child that has already launched is not reached.
                if (this.child != null) {
                    EventQueue.getInstance().post(1, this.child.slot, 6);
                }
                break;
            }

            case 7: {
                // Only kind 36 has a mode-7 entry. Its update then waits for the animation to
                // finish and asks for mode 0.
                switch (this.kind) {
                    case 36:
                        this.start(1, true, false);
                        break;
                    default:
                        break;
                }
                break;
            }

            case 1: {
                // Mode 1 starts the active behaviour for each kind. Kinds 6 to 10 share
                // GameState.dirty as a single lock, while the other kinds just pick an animation.
                switch (this.kind) {
                    case 8:
                        // GameState.dirty lets only one of kinds 6–10 start at a time. If it is
                        // already set, this one is rejected with post(13, 74) and post(3) and
                        // keeps no state. This class only ever sets the flag.
                        if (GameState.dirty) {
                            EventQueue.getInstance().post(13, 74);
                            EventQueue.getInstance().post(3, this.slot);
                            break;
                        }
                        GameState.dirty = true;
                        // Kind 8 counts spare down only on frames where frameCount % 4 is 0. Six
                        // steps take about 24 frames before the spare <= 0 check posts event 3.
                        this.spare = 6;
                        this.start(0, true, false);
                        break;
                    case 6:
                    case 7:
                    case 9:
                    case 10:
                        // Even when a kind is rejected here, the break leaves only this inner
                        // switch. The mode store at the end still sets mode to 1.
                        if (GameState.dirty) {
                            EventQueue.getInstance().post(13, 74);
                            EventQueue.getInstance().post(3, this.slot);
                            break;
                        }
                        GameState.dirty = true;
                        // Kinds 7 and 9 test spare-- <= 0, which compares the value before the
                        // decrement. Starting from 20, the check succeeds on the 21st mode-1
                        // frame, unless the creature leaves the view first. Kinds 6 and 10 count
                        // the same way inside moveRandomly.
                        this.spare = 20;
                        this.start(0, true, false);
                        break;
                    case 5:
                        this.start(1, true, false);
                        break;
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        this.paused = false;
                        this.start(0, true, false);
                        break;
                    case 11:
                        // Kinds 11 to 14 unlink themselves from the parent before flying off, so
                        // the parent's mode-6 entry no longer forwards mode 6 to them. This
                        // requires a non-null parent.
                        this.parent.child = null;
                        this.start(1, true, true);
                        break;
                    case 12:
                        this.parent.child = null;
                        this.start(1, true, true);
                        break;
                    case 13:
                        this.parent.child = null;
                        this.start(0, true, true);
                        break;
                    case 14:
                        this.parent.child = null;
                        this.start(0, true, false);
                        break;
                    case 18:
                        this.start(0, true, false);
                        // Picks a speed between the current frameWidth and twice that value. For
                        // example, 4 gives a value in the range bounded by 4 and 8. Kind 18 copies
                        // it to frameHeight, kind 17 keeps only horizontal motion and kind 19
                        // keeps only vertical motion.
                        this.frameWidth = MathUtil.randomRange(this.frameWidth, this.frameWidth << 1);
                        this.frameHeight = this.frameWidth;
                        break;
                    case 16:
                    case 20:
                        this.start(0, true, true);
                        this.frameWidth = MathUtil.randomRange(this.frameWidth, this.frameWidth << 1);
                        this.frameHeight = this.frameWidth;
                        break;
                    case 17:
                        this.start(0, true, true);
                        this.frameWidth = MathUtil.randomRange(this.frameWidth, this.frameWidth << 1);
                        this.frameHeight = 0;
                        break;
                    case 19:
                        this.start(0, true, false);
                        this.frameWidth = 0;
                        this.frameHeight = MathUtil.randomRange(this.frameHeight, this.frameHeight << 1);
                        break;
                    case 27:
                        // Turns toward targetPlayer before the attack animation
                        // starts.
                        this.faceTarget(SceneManager.targetPlayer);
                        this.start(1, true, false);
                        break;
                    case 25:
                    case 24:
                        this.faceTarget(SceneManager.targetPlayer);
                        this.start(1, true, false);
                        break;
                    case 23:
                        this.faceTarget(SceneManager.targetPlayer);
                        this.start(1, true, false);
                        break;
                    case 30:
                        // Kind 30 plays animation 3 on entering mode 1. Its mode-1 update waits
                        // for frame 1, tick 2 before posting its hit box.
                        this.start(3, true, false);
                        break;
                    default:
                        break;
                }
                break;
            }

            case 3: {
                // Mode 3 is the pause between attacks. Kinds 23, 25 and 27 reset spare so the
                // first decision in update comes after 21 frames. Kinds 24 and 30 keep their
                // current spare, so their first decision can come sooner.
                switch (this.kind) {
                    case 30:
                        this.start(1, true, true);
                        break;
                    case 27:
                        this.start(2, true, true);
                        this.spare = 0;
                        break;
                    case 25:
                        this.start(2, true, true);
                        this.spare = 0;
                        break;

                    case 24:
                        this.start(2, true, true);
                        break;
                    case 23:
                        this.start(0, true, true);
                        this.spare = 0;
                        break;
                    default:
                        break;
                }
                break;
            }

            case 4: {
                // Kind 11 loops animation 0 while mode-4 update pins it to targetPoint.
                switch (this.kind) {
                    case 11:
                        this.start(0, true, true);
                        break;
                    default:
                        break;
                }
                break;
            }

            case 0: {
                // Mode 0 is the idle or patrol state. Kinds that carry a cache bit in data[0] test
                // it here and may be removed before doing anything else.
                switch (this.kind) {
                    case 21:
                        this.start(0, true, true);
                        break;
                    case 15:
                        this.start(0, true, false);
                        // recalcBounds compares startId with player.tag. Sharing
                        // the parent's id makes both give the same answer.
                        this.startId = this.parent.startId;
                        break;

                    case 36:
                        this.start(0, true, true);
                        // Animation 0 starts before the claim test, so a removed kind 36 has
                        // already started it. If the creature stays, tile value 0 is written under
                        // its collision box. The mode-6 path later writes -1 there and sets the
                        // cache bit.
                        if (!this.tryClaim(0)) {
                            this.fillArea(0);
                        }

                        break;

                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                    case 64:
                    case 65:
                    case 66:
                    case 67:
                    case 68:
                    case 69:
                    case 70:
                    case 71:
                    case 72:
                    case 73:
                    case 74:
                    case 75:
                    case 76:
                    case 77:
                    case 78:
                    case 79:
                    case 80:
                    case 81:
                    case 82:
                    case 83:
                    case 84:
                    case 85:
                    case 86:
                    case 87:
                    case 88:
                    case 89:
                    case 90:
                    case 91:
                    case 92:
                        // Removes kinds 51 to 92 whose cache bit is already set. Even after
                        // removal, the mode store below still runs.
                        if (!this.tryClaim(0)) {
                            this.start(0, true, true);
                        }
                        break;

                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                        this.start(0, true, true);
                        break;
                    case 33:
                        this.start(0, true, true);
                        break;
                    case 32:
                    case 35:
                        // Restarts whatever animation is current instead of a fixed one. For kind
                        // 35, animId is the direction its update uses for both the push event and
                        // the particles.
                        this.start(this.animId, true, true);
                        break;
                    case 31:
                        this.start(this.animId, true, true);
                        break;

                    case 23:
                    case 25:
                    case 27:
                    case 28:
                    case 29:
                        this.start(0, true, true);
                        // These walkers are placed on the ground once, on entering mode 0, before
                        // their patrol begins.
                        this.settleOnGround(this);
                        break;

                    case 26:
                        this.start(0, true, true);
                        break;

                    case 30:
                        this.start(0, true, true);
                        this.settleOnGround(this);
                        break;

                    case 24:
                        // Kind 24 enters mode 0 with animation 3. Its mode-0 update swaps to
                        // animation 0 once that one finishes.
                        this.start(3, true, false);
                        break;

                    default:
                        break;
                }
                break;
            }
        }

        // Stored for every newMode value, including values with no case above.
        this.mode = newMode;
    }

    @Override
    public final void update() {
        if (paused) return;

        switch (mode) {
            case 0: {
                switch (kind) {

                    case 15: {
                        this.width--;
                        // post(3) does not end the frame, so recalcBounds and the parent check
                        // below still run.
                        if (!this.isNearView(this.shapeLeft, this.shapeTop, this.shapeRight, this.shapeBottom) || this.finished)
                            EventQueue.getInstance().post(3, this.slot);
                        this.recalcBounds();
                        // Reads parent.mode, so kind 15 needs a parent. It asks for mode 6 on
                        // every frame the parent is in mode 6.
                        if (this.parent.mode == 6)
                            EventQueue.getInstance().post(1, this.slot, 6);
                        break;
                    }

                    case 21: {
                        // home in on the centre of the player
                        Actor target = SceneManager.player;
                        // Works in 8.8 fixed point: maxStep and the deltas are pixel values
                        // shifted left by 8. maxStep * dx must fit in an int, which limits
                        // frameWidth times the pixel distance to under 2^31 / 65536 = 32768.
                        int maxStep = this.frameWidth << 8;

                        int dx = ((target.colRight + target.colLeft) / 2 - this.posX) << 8;
                        int dy = ((target.colBottom + target.colTop) / 2 - this.posY) << 8;
                        int dist;

                        boolean arrived;
                        // Example: frameWidth 4 gives maxStep 1024. With the target centre 300
                        // pixels to the right, dx is 76800 and dist is about 76800, so the step is
                        // 1024 * 76800 / 76800 >> 8, which is 4 pixels.
                        if ((dist = MathUtil.approxHypot(dx, dy)) <= maxStep) {
                            // On arrival the creature takes the target's posX and posY. These can
                            // differ from the collision-box centre it was steering toward.
                            this.posX = target.posX;
                            this.posY = target.posY;
                            arrived = true;
                        } else {
                            this.posX += maxStep * dx / dist >> 8;
                            this.posY += maxStep * dy / dist >> 8;
                            arrived = false;
                        }

                        if (arrived) {
                            EventQueue.getInstance().post(3, this.slot);
                        } else {
                            // Each frame without arrival adds 2 to the step size, so the homing
                            // speeds up. A frameWidth of 4 becomes 6, then 8, and so on.
                            this.frameWidth += 2;
                            EffectPool.getInstance().spawn(this.posX, this.posY, 0, 0, 0, 0, 0, 8, 8, 0, this.slot);
                        }
                        break;
                    }

                    case 23: {
                        // The trigger box is the bound box, not the collision box. Overlap with
                        // the player's collision box asks for mode 1, the attack.
                        if (overlaps(this.boundLeft, this.boundTop, this.boundRight, this.boundBottom, SceneManager.player.colLeft, SceneManager.player.colTop, SceneManager.player.colRight, SceneManager.player.colBottom))
                            EventQueue.getInstance().post(1, this.slot, 1);
                        break;
                    }

                    case 25:
                    case 27: {
                        // Patrols before testing, so the overlap test uses the position after this
                        // frame's step.
                        this.turnAround();
                        if (overlaps(this.boundLeft, this.boundTop, this.boundRight, this.boundBottom, SceneManager.player.colLeft, SceneManager.player.colTop, SceneManager.player.colRight, SceneManager.player.colBottom))
                            EventQueue.getInstance().post(1, this.slot, 1);

                        break;
                    }

                    case 26: {
                        // frameHeight acts as vertical speed. It flips sign when resolveGround
                        // reports contact and otherwise grows by 1 per frame. Example: 3 becomes 4
                        // without contact, or -3 with contact.
                        if (this.resolveGround(this, this.frameHeight))
                            this.frameHeight = -this.frameHeight;
                        else
                            this.frameHeight++;

                        // A scanEdge result of 1 only turns the creature around. A result of 2
                        // also reverses its vertical speed. Any other value leaves both alone.
                        switch (this.scanEdge(this, this.facingRight ? -this.frameWidth : this.frameWidth)) {
                            case 1:
                                this.flipFacing();
                                break;
                            case 2:
                                this.flipFacing();
                                this.frameHeight = -this.frameHeight;
                                break;
                            default:
                                break;
                        }

                        this.move(this.facingRight ? -this.frameWidth : this.frameWidth, this.frameHeight);
                        this.recalcBounds();
                        // Posts the hit box every frame, so boxesOut must hold a row, as onLoaded
                        // gives kind 26.
                        EventQueue.getInstance().postWithData(2, this.slot, 15, this.facingRight ? 1 : 0, 0, this.boxesOut[0]);
                        break;
                    }

                    case 24: {
                        // Ends the entry animation 3 that setMode(0) started and loops animation 0
                        // from then on.
                        if (this.finished && this.animId == 3)
                            this.start(0, true, true);

                        // On a frame where pushAlongAxis reports a block, the creature only turns
                        // and does not move.
                        if (this.pushAlongAxis(this, this.facingRight ? -this.frameWidth : this.frameWidth))
                            this.flipFacing();
                        else
                            this.move(this.facingRight ? -this.frameWidth : this.frameWidth, 0);
                        // Needs both box overlap and the diagonal band test of isAbove before it
                        // asks for mode 1.
                        if (
                                (overlaps(this.boundLeft, this.boundTop, this.boundRight, this.boundBottom, SceneManager.player.colLeft, SceneManager.player.colTop, SceneManager.player.colRight, SceneManager.player.colBottom))
                                        && isAbove(this)
                        )
                            EventQueue.getInstance().post(1, this.slot, 1);
                        break;
                    }

                    case 30: {
                        // post(1, …, 3) happens only on frames where the creature turned at a
                        // wall.
                        boolean turned = this.turnAround();
                        this.recalcBounds();
                        if (turned)
                            EventQueue.getInstance().post(1, this.slot, 3);
                        break;
                    }
                    case 29: {
                        this.turnAround();
                        // Kinds 28 and 29 never switch modes by themselves. They only patrol and
                        // test contact against targetPlayer.
                        this.recalcBounds();
                        break;
                    }
                    case 28: {
                        this.turnAround();
                        this.recalcBounds();

                        break;
                    }
                    // These kinds have no per-frame work in mode 0. They react only through
                    // setMode and mode 6.
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                        break;
                    case 35: {
                        if (overlaps(this.colLeft, this.colTop, this.colRight, this.colBottom, SceneManager.player.colLeft, SceneManager.player.colTop,
                                SceneManager.player.colRight, SceneManager.player.colBottom)) {
                            // This break leaves the whole kind switch, so the particle below is
                            // also skipped on that frame.
                            if (SceneManager.player.mode == 18) break;
                            int v_type = 2;
                            int v_angle = 0;
                            // animId 1 and 3 also send the x centre of the collision box. animId 0
                            // and 2 send 0 as the second value.
                            switch (this.animId) {
                                case 0:
                                    v_type = 2;
                                    break;
                                case 1:
                                    v_type = 3;
                                    v_angle = this.colLeft + ((this.colRight - this.colLeft) / 2);
                                    break;
                                case 2:
                                    v_type = 0;
                                    break;
                                case 3:
                                    v_type = 1;
                                    v_angle = this.colLeft + ((this.colRight - this.colLeft) / 2);
                                    break;
                                default:
                                    break;
                            }
                            EventQueue.getInstance().post(9, v_type, v_angle);
                        }
                        // The particles spawn every frame, whether or not the player overlaps.
                        int startX5 = MathUtil.randomRange(this.colLeft, this.colRight);
                        int startY7 = MathUtil.randomRange(this.colBottom, this.colTop);
                        int temp = 2 * MathUtil.sin(MathUtil.randomRange(0, 90));
                        int temp2;
                        temp2 = MathUtil.sin(MathUtil.randomRange(0, 45));
                        int x_speed = 0, y_speed = 0, x_accel = 0, y_accel = 0;
                        // The sign of speed and acceleration follows animId: 0 drifts toward
                        // negative x, 1 toward negative y, 2 toward positive x and 3 toward
                        // positive y. Any other animId gives a still particle.
                        switch (this.animId) {
                            case 0:
                                x_speed = -temp;
                                y_speed = 0;
                                x_accel = -temp2;
                                y_accel = 0;
                                break;
                            case 1:
                                x_speed = 0;
                                y_speed = -temp;
                                x_accel = 0;
                                y_accel = -temp2;
                                break;
                            case 2:
                                x_speed = temp;
                                y_speed = 0;
                                x_accel = temp2;
                                y_accel = 0;
                                break;
                            case 3:
                                x_speed = 0;
                                y_speed = temp;
                                x_accel = 0;
                                y_accel = temp2;
                                break;
                            default:
                                break;
                        }
                        int lastTime5 = MathUtil.randomRange(5, 10);
                        EffectPool.getInstance().spawn(startX5, startY7, x_speed, y_speed, x_accel, y_accel, 0, lastTime5, 7, 0, this.slot);
                        break;
                    }
                    case 34: {
                        // Fires only on the tap frame, while the player is in mode 0
                        // and overlaps. The particle below spawns every frame regardless.
                        if (GameCanvas.isKeyTapped(16388) && SceneManager.player.mode == 0 && overlaps(this.colLeft, this.colTop, this.colRight, this.colBottom, SceneManager.player.colLeft, SceneManager.player.colTop,
                                SceneManager.player.colRight, SceneManager.player.colBottom)) {
                            EventQueue.getInstance().post(11, 3, 1);
                        }
                        int startX4 = MathUtil.randomRange(this.colLeft, this.colRight);
                        int startY6 = MathUtil.randomRange(this.colBottom, this.colTop);
                        int aa = 2 * MathUtil.sin(MathUtil.randomRange(180, 270));
                        int bb = MathUtil.sin(MathUtil.randomRange(180, 270));
                        int lastTime4 = MathUtil.randomRange(5, 14);
                        EffectPool.getInstance().spawn(startX4, startY6, 0, aa, 0, bb, 0, lastTime4, 7, 0, this.slot);
                        break;
                    }
                    case 32: {
                        // Uses a different key value from kinds 33 and 34 and does not check the
                        // player's mode. data[0] must exist.
                        if (GameCanvas.isKeyTapped(65568) && overlaps(this.colLeft, this.colTop, this.colRight, this.colBottom, SceneManager.player.colLeft, SceneManager.player.colTop,
                                SceneManager.player.colRight, SceneManager.player.colBottom)) {
                            EventQueue.getInstance().post(11, 112, 11 + this.data[0]);
                        }
                        break;
                    }
                    case 33: {
                        // Same pattern as kind 34, with event 11 carrying 113 and 100.
                        if (GameCanvas.isKeyTapped(16388) && SceneManager.player.mode == 0 && overlaps(this.colLeft, this.colTop, this.colRight, this.colBottom, SceneManager.player.colLeft, SceneManager.player.colTop,
                                SceneManager.player.colRight, SceneManager.player.colBottom)) {
                            EventQueue.getInstance().post(11, 113, 100);
                        }
                        int startX3 = MathUtil.randomRange(this.colLeft, this.colRight);
                        int startY3 = MathUtil.randomRange(this.colBottom, this.colTop);
                        int m = 2 * MathUtil.sin(MathUtil.randomRange(180, 270));
                        int k = MathUtil.sin(MathUtil.randomRange(180, 270));

                        int lastTime2 = MathUtil.randomRange(5, 14);

                        EffectPool.getInstance().spawn(startX3, startY3, 0, m, 0, k, 0, lastTime2, 7, 0, this.slot);
                        break;
                    }

                    case 31: {
                        // For phase 0, dirty simply mirrors "not overlapping" each frame.
                        switch (this.phase) {
                            case 0:
                                if (overlaps(this.colLeft, this.colTop, this.colRight, this.colBottom,
                                        SceneManager.player.colLeft, SceneManager.player.colTop,
                                        SceneManager.player.colRight, SceneManager.player.colBottom)) {
                                    this.dirty = false;
                                } else {
                                    this.dirty = true;
                                }
                                break;
                            case 1:
                                // Nothing happens in phase 1 unless GameScreen.playerBlocked is
                                // set.
                                if (GameScreen.playerBlocked) {
                                    if (overlaps(this.colLeft, this.colTop, this.colRight, this.colBottom,
                                            SceneManager.player.colLeft, SceneManager.player.colTop,
                                            SceneManager.player.colRight, SceneManager.player.colBottom)) {
                                        // dirty here means "was outside last frame", so the event
                                        // fires on the step from outside to inside, and only when
                                        // data[1] is not negative.
                                        if (this.dirty && this.data[1] >= 0) {
                                            EventQueue.getInstance().post(11, 112, 11 + this.data[1]);
                                        }
                                        this.dirty = false;
                                    } else {
                                        // Pauses on the first frame outside after being inside.
                                        // Because update returns early for a paused creature, kind
                                        // 31 then does nothing until something else clears paused.
                                        if (!this.dirty) this.paused = true;
                                        this.dirty = true;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                    case 64:
                    case 65:
                    case 66:
                    case 67:
                    case 68:
                    case 69:
                    case 70:
                    case 71:
                    case 72:
                    case 73:
                    case 74:
                    case 75:
                    case 76:
                    case 77:
                    case 78:
                    case 79:
                    case 80:
                    case 81:
                    case 82:
                    case 83:
                    case 84:
                    case 85:
                    case 86:
                    case 87:
                    case 88:
                    case 89:
                    case 90:
                    case 91:
                    case 92: {
                        // When isPathClear returns true, the vertical step for this frame is set
                        // to 0 before the move.
                        if (this.isPathClear(this.frameHeight)) {
                            this.frameHeight = 0;
                        }
                        this.move(this.frameWidth, this.frameHeight);
                        this.frameHeight += 2;
                        // Checks against targetPlayer, not player as most other
                        // kinds do.
                        if (overlaps(this.colLeft, this.colTop, this.colRight, this.colBottom, SceneManager.targetPlayer.colLeft, SceneManager.targetPlayer.colTop,
                                SceneManager.targetPlayer.colRight, SceneManager.targetPlayer.colBottom))
                        {
                            EventQueue.getInstance().post(1, this.slot, 6);
                        }
                        int startX = MathUtil.randomRange(this.colLeft, this.colRight);
                        int startY = MathUtil.randomRange(this.colBottom, this.colTop);
                        int aa = 2 * MathUtil.sin(MathUtil.randomRange(180, 270));
                        int bb = MathUtil.sin(MathUtil.randomRange(180, 270));

                        int lastTime = MathUtil.randomRange(2, 5);
                        // Particle lifetimes are 2 to 5 here, shorter than the 5 to 14 used by
                        // kinds 33 and 34.
                        EffectPool.getInstance().spawn(startX, startY, 0, aa, 0, bb, 0, lastTime, 7, 0, this.slot);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }

            case 1: {
                // Mode 1 is the active state: projectiles fly, spawners emit and attackers play
                // frame-timed hits.
                switch (kind) {

                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        // Keeps running only while neither this nor the parent has finished and
                        // the player is not in mode 15 or 18. Otherwise it pauses
                        // and calls post(3). Requires a parent.
                        if (!this.finished && !this.parent.finished && SceneManager.player.mode != 15 && SceneManager.player.mode != 18) {
                            if (this.targetPoint != null) this.setPosition(this.targetPoint[0], this.targetPoint[1]);
                            // Each running frame checks the attack box against every eligible
                            // object in drawList.
                            this.broadcastToOthers();
                            break;
                        }
                        this.paused = true;
                        this.dirty = true;
                        EventQueue.getInstance().post(3, this.slot);
                        break;
                    }
                    case 5: {
                        // Animation 1 follows targetPoint until it finishes, then switches to
                        // animation 0, which broadcasts hits and ends with post(3).
                        if (this.animId == 1) {
                            if (SceneManager.player.mode != 15 && SceneManager.player.mode != 18) {
                                this.dirty = true;
                                if (this.targetPoint != null) this.setPosition(this.targetPoint[0], this.targetPoint[1]);
                                if (this.finished) {
                                    this.dirty = false;
                                    this.start(0, true, false);
                                }
                                break;
                            }
                            this.paused = true;
                            this.dirty = true;
                            EventQueue.getInstance().post(3, this.slot);
                            break;
                        }
                        if (this.animId == 0) {
                            this.broadcastToOthers();
                            if (this.finished) EventQueue.getInstance().post(3, this.slot);
                        }
                        break;
                    }
                    case 6:
                        this.moveRandomly(16);
                        break;
                    case 7: {
                        if (SceneManager.player.mode == 18) {
                            this.paused = true;
                            this.dirty = true;
                            EventQueue.getInstance().post(3, this.slot);
                            break;
                        }
                        // When the creature leaves the view or the count runs out, event 3 is
                        // posted, but this frame still posts its spawn below, since there is no
                        // break.
                        if (!this.isNearView(this.shapeLeft, this.shapeTop, this.shapeRight, this.shapeBottom) || this.spare-- <= 0)
                            EventQueue.getInstance().post(3, this.slot);
                        // The spawn x is the camera x plus 240 when facing right, or the camera x
                        // alone otherwise. The spawn y is the camera y plus a random offset up to
                        // 320. The spawn goes to the parent, so a parent is required.
                        int spawnX = this.facingRight ? CameraView.cameraX + 240 : CameraView.cameraX;
                        int spawnY = CameraView.cameraY + MathUtil.randomRange(0, 320);
                        EventQueue.getInstance().post(10, this.parent.slot, 17, this.facingRight ? 1 : 0, 1, spawnX, spawnY);
                        break;
                    }
                    case 8: {
                        if (SceneManager.player.mode == 18) {
                            this.paused = true;
                            this.dirty = true;
                            EventQueue.getInstance().post(3, this.slot);
                            break;
                        }
                        // The exhaustion check comes before the 4-frame gate, so event 3 can be
                        // posted on frames with no move.
                        if (this.spare <= 0) EventQueue.getInstance().post(3, this.slot);
                        if (GameCanvas.frameCount % 4 == 0) {
                            this.spare--;
                            this.move(this.facingRight ? -this.frameWidth : this.frameWidth, this.frameHeight);
                            // Each move also posts a spawn at the new position, tagged 18, through
                            // the parent.
                            EventQueue.getInstance().post(10, this.parent.slot, 18, this.facingRight ? 1 : 0, 1, this.posX, this.posY);
                        }
                        break;
                    }
                    case 9: {
                        if (SceneManager.player.mode == 18) {
                            this.paused = true;
                            this.dirty = true;
                            EventQueue.getInstance().post(3, this.slot);
                            break;
                        }
                        if (!this.isNearView(this.shapeLeft, this.shapeTop, this.shapeRight, this.shapeBottom) || this.spare-- <= 0)
                            EventQueue.getInstance().post(3, this.slot);
                        // Spawns along a row 320 below the camera's y, at a random x within 240 of
                        // the camera's x.
                        int spawnX = CameraView.cameraX + MathUtil.randomRange(0, 240);
                        int spawnY = CameraView.cameraY + 320;
                        EventQueue.getInstance().post(10, this.parent.slot, 19, this.facingRight ? 1 : 0, 1, spawnX, spawnY);
                        break;
                    }
                    case 10:
                        this.moveRandomly(20);
                        break;
                    case 11:
                    case 12:
                    case 13:
                    case 14: {
                        this.move(this.facingRight ? -this.frameWidth : this.frameWidth, this.frameHeight);
                        if (!this.isNearView(this.shapeLeft, this.shapeTop, this.shapeRight, this.shapeBottom)) EventQueue.getInstance().post(3, this.slot);
                        this.recalcBounds();
                        int effectType;
                        // Maps dirCode 1 to 4 onto particle types. The default case returns from
                        // update, which skips only the particle, since no code follows these
                        // switches.
                        switch (this.dirCode) {
                            case 1:
                                effectType = 9;
                                break;
                            case 2:
                                effectType = 1;
                                break;
                            case 3:
                                effectType = 3;
                                break;
                            case 4:
                                effectType = 2;
                                break;
                            default:
                                return;
                        }
                        int startX = MathUtil.randomRange(this.colLeft, this.colRight);
                        int startY = MathUtil.randomRange(this.colBottom, this.colTop);
                        int lastTime = MathUtil.randomRange(5, 8);
                        EffectPool.getInstance().spawn(startX, startY, 0, 0, 0, 0, 0, lastTime, 7, effectType, this.slot);
                        break;
                    }

                    case 16:
                    case 17:
                    case 19: {
                        this.move(this.facingRight ? -this.frameWidth : this.frameWidth, this.frameHeight);
                        if (!this.isNearView(this.shapeLeft, this.shapeTop, this.shapeRight, this.shapeBottom)) EventQueue.getInstance().post(3, this.slot);
                        this.broadcastToOthers();
                        // Kind 16 and kind 19 each leave a trail with their own particle type, and
                        // kind 17 leaves none.
                        if (this.kind == 16) EffectPool.getInstance().spawn(this.posX, this.posY, 0, 0, 0, 0, 0, 8, 7, 7, this.slot);
                        else if (this.kind == 19) EffectPool.getInstance().spawn(this.posX, this.posY, 0, 0, 0, 0, 0, 8, 7, 6, this.slot);
                        break;
                    }
                    case 18:
                        // Kind 18 does not move. It hits what it overlaps until its animation
                        // finishes.
                        if (this.finished) EventQueue.getInstance().post(3, this.slot);
                        this.broadcastToOthers();
                        break;
                    case 20: {
                        this.move(this.facingRight ? -this.frameWidth : this.frameWidth, this.frameHeight);
                        if (!this.isNearView(this.shapeLeft, this.shapeTop, this.shapeRight, this.shapeBottom)) EventQueue.getInstance().post(3, this.slot);
                        this.broadcastToOthers();
                        break;
                    }

                    case 23:
                        // The hit box posts once, at frame 0, tick 0 of the attack. At frame 2,
                        // tick 1 the child is asked for mode 1, so kind 23 needs a non-null child
                        // here.
                        if (this.frameIndex == 0 && this.frameTicks == 0)
                            EventQueue.getInstance().postWithData(2, this.slot, 11, this.facingRight ? 1 : 0, 4, this.boxesOut[0]);
                        if (this.frameIndex == 2 && this.frameTicks == 1)
                            EventQueue.getInstance().post(1, this.child.slot, 1);
                        if (this.finished) EventQueue.getInstance().post(1, this.slot, 3);
                        break;

                    case 24:
                        if (this.frameIndex == 1 && this.frameTicks == 1) {
                            EventQueue.getInstance().postWithData(2, this.slot, 12, this.facingRight ? 1 : 0, 1, this.boxesOut[0]);
                        }
                        if (this.finished)
                            EventQueue.getInstance().post(1, this.slot, 3);
                        break;

                    case 25:
                        if (this.frameIndex == 2 && this.frameTicks == 0) {
                            EventQueue.getInstance().postWithData(2, this.slot, 13, this.facingRight ? 1 : 0, 1, this.boxesOut[0]);
                        }
                        if (this.finished)
                            EventQueue.getInstance().post(1, this.slot, 3);
                        break;

                    case 27:
                        // Kind 27 posts no hit box of its own. Its attack damages only through
                        // recalcBounds contact with targetPlayer.
                        if (this.finished)
                            EventQueue.getInstance().post(1, this.slot, 3);

                        this.recalcBounds();
                        break;

                    case 30:
                        if (this.frameIndex == 1 && this.frameTicks == 2) {
                            EventQueue.getInstance().postWithData(2, this.slot, 14, this.facingRight ? 1 : 0, 1, this.boxesOut[0]);
                        }
                        if (this.finished)
                            EventQueue.getInstance().post(1, this.slot, 3);
                        break;
                    default:
                        break;
                }
                break;
            }

            // Modes 2 and 5 have no per-frame behaviour. The creature keeps its animation and
            // position until setMode changes mode.
            case 2:
                break;

            case 3: {
                switch (kind) {

                    case 23:
                    case 24:
                    case 25:
                    case 27:
                        // spare is pre-incremented, so with spare reset to 0 on entry, the checks
                        // fall on frames 21, 42 and so on. Each check asks for mode 1 on overlap
                        // (for kind 24, only when isAbove also holds, otherwise mode 0) and for
                        // mode 0 when there is no overlap.
                        if ((++this.spare) % 21 == 0) {
                            if (overlaps(this.boundLeft, this.boundTop, this.boundRight, this.boundBottom, SceneManager.player.colLeft, SceneManager.player.colTop, SceneManager.player.colRight, SceneManager.player.colBottom)) {
                                if (this.kind == 24) {
                                    if (isAbove(this)) {
                                        EventQueue.getInstance().post(1, this.slot, 1);
                                    } else {
                                        EventQueue.getInstance().post(1, this.slot, 0);
                                    }
                                } else EventQueue.getInstance().post(1, this.slot, 1);
                            }
                            else
                                EventQueue.getInstance().post(1, this.slot, 0);
                        }


                        break;


                    case 30:
                        // Every 28 frames phase is bumped and its parity picks the next mode. With
                        // phase 0 after load, the first check gives 1, which is odd, so mode 0.
                        // The second gives 2, so mode 1.
                        if ((++this.spare) % 28 == 0) {
                            if ((++this.phase) % 2 == 0)
                                EventQueue.getInstance().post(1, this.slot, 1);
                            else
                                EventQueue.getInstance().post(1, this.slot, 0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }

            case 4: {
                switch (kind) {

                    case 11:
                        if (this.targetPoint != null) this.setPosition(this.targetPoint[0], this.targetPoint[1]);

                        break;
                    default:
                        break;
                }
                break;
            }

            case 5:
                break;

            case 6: {
                // Mode 6 is a short removal sequence. dirty alternates with frame parity while
                // spare counts up from 0, which setMode(6) set. Cases that end with return skip
                // the shared dust at the bottom.
                switch (kind) {

                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        // Example for kinds 11 to 14: spare reaches 5 on the fifth mode-6 frame,
                        // which posts event 3. It keeps posting on every later frame for as long
                        // as update keeps running.
                        this.dirty = (GameCanvas.frameCount % 2) == 0;
                        this.spare++;
                        if (this.spare >= 5) {
                            EventQueue.getInstance().post(3, this.slot);
                        }
                        return;

                    case 15:
                        this.dirty = (GameCanvas.frameCount % 2) == 0;
                        this.spare++;
                        // Kind 15 does not post event 3. It pauses itself, so the sequence stops
                        // after five frames.
                        if (this.spare >= 5) {
                            this.paused = true;
                            this.dirty = true;
                        }
                        EffectPool.getInstance().spawn(MathUtil.randomRange(this.colLeft, this.colRight), MathUtil.randomRange(this.colTop, this.colBottom), 0, 5 * MathUtil.sin(MathUtil.randomRange(180, 270)), 0, 0, 0, 10, 1, 0, this.slot);
                        return;

                    case 23:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 24:
                    case 25:
                        this.dirty = (GameCanvas.frameCount % 2) == 0;
                        this.spare++;
                        // Posts event 7 once, at spare 3, with data[2] and the current position,
                        // so these kinds need at least three data entries.
                        if (this.spare == 3)
                            EventQueue.getInstance().post(7, this.data[2], this.posX, this.posY);
                        if (this.spare >= 5) {
                            this.paused = true;
                            this.dirty = true;
                        }
                        EffectPool.getInstance().spawn(MathUtil.randomRange(this.colLeft, this.colRight), MathUtil.randomRange(this.colTop, this.colBottom), 0, 5 * MathUtil.sin(MathUtil.randomRange(180, 270)), 0, 0, 0, 10, 1, 0, this.slot);
                        return;

                    case 30:
                        this.dirty = (GameCanvas.frameCount % 2) == 0;
                        this.spare++;
                        // Kind 30 runs five times longer than the others, uses a particle lifetime
                        // of 20 instead of 10, and ends with dirty false rather than true.
                        if (this.spare >= 25) {
                            this.paused = true;
                            this.dirty = false;
                        }
                        EffectPool.getInstance().spawn(MathUtil.randomRange(this.colLeft, this.colRight), MathUtil.randomRange(this.colTop, this.colBottom), 0, 5 * MathUtil.sin(MathUtil.randomRange(180, 270)), 0, 0, 0, 20, 1, 0, this.slot);
                        return;

                    case 36:
                        this.dirty = (GameCanvas.frameCount % 2) == 0;
                        this.spare++;
                        if (this.spare >= 5) {
                            this.paused = true;
                            this.dirty = true;
                            // After five frames, kind 36 sets its cache bit and writes tile value
                            // -1 over the area it filled with 0 on entering mode 0. Because it
                            // pauses in the same step, this runs only once.
                            this.unlockSlot(0);
                            this.fillArea(-1);
                        }
                        break;

                    case 37:
                    case 38:
                    case 40:
                        // Kinds 37, 38 and 40 end on their first mode-6 frame. They post event 7
                        // with data[0] and fall through to one shared dust particle.
                        this.paused = true;
                        this.dirty = true;
                        EventQueue.getInstance().post(7, this.data[0], this.posX, this.posY);
                        break;
                    case 39:
                    case 41:
                        // Same as kinds 37, 38 and 40, except that dirty is left as it was.
                        this.paused = true;
                        EventQueue.getInstance().post(7, this.data[0], this.posX, this.posY);
                        break;

                    default:
                        return;
                }
                // shared dust effect for the cases that fall through the switch
                EffectPool.getInstance().spawn(MathUtil.randomRange(this.colLeft, this.colRight), MathUtil.randomRange(this.colTop, this.colBottom), 0, 5 * MathUtil.sin(MathUtil.randomRange(180, 270)), 0, 0, 0, 10, 1, 0, this.slot);
                break;
            }

            case 7: {
                switch (kind) {

                    case 36:
                        // Returns kind 36 to mode 0 once its mode-7 animation ends, which reruns
                        // its mode-0 entry.
                        if (this.finished) {
                            EventQueue.getInstance().post(1, this.slot, 0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }

            default:
                break;
        }
    }

    public final void setDestination(int[] destination) {
        // destination must be non-null with at least two entries. The position is applied at once,
        // and the array is kept for later frames.
        targetPoint = destination;
        setPosition(targetPoint[0], targetPoint[1]);
    }
    
    private boolean turnAround() {
        // Returns whether the creature turned. The move comes after the flip, so on a turning
        // frame the creature already steps away from what blocked it. Kind 30 uses the result to
        // enter mode 3.
        boolean turned = false;
        if (pushAlongSlopes(this, facingRight ? -frameWidth : frameWidth)) {
            flipFacing();
            turned = true;
        }
        move(facingRight ? -frameWidth : frameWidth, 0);
        return turned;
    }
    
	private void faceTarget(Actor other) {
		// facingRight true pairs with negative x steps throughout this class. Setting it when this
		// creature is at or right of the target therefore faces the target.
		boolean facingTarget = posX >= other.posX;
		if (facingRight != facingTarget) {
			setFacing(facingTarget);
		}
	}
	
	/**
	 * i must be a valid GameData.enemies index. baseDamage and maxDamage both start from the same
	 * damage value.
	 */
	private void loadStats(int i) {
		// enemies[i] is read before any field is written, so an out-of-range i throws and leaves
		// every stat unchanged.
		baseSpeed = GameData.enemies[i].speed;
		baseDamage = GameData.enemies[i].damage;
		maxDamage = GameData.enemies[i].damage;
		baseDefense = GameData.enemies[i].defense;
		baseRange = GameData.enemies[i].range;
		baseCooldown = GameData.enemies[i].cooldown;
		attackPower = GameData.enemies[i].power;
		attackRange = GameData.enemies[i].reach;
		attackDelay = GameData.enemies[i].delay;
	}
    
    /**
     * Checks the attack box against targetPlayer only. It returns early when startId
     * matches the player's tag or targetPlayer is active, and skips the check
     * while targetPlayer is paused or in mode 15. There is no cooldown here: every call with an
     * overlap spawns again.
     */
    private void recalcBounds() {
        if (startId == SceneManager.player.tag) return;
        if (SceneManager.targetPlayer.active) return;
        // The attack box is tested against targetPlayer's collision box. The hit uses event 5, the
        // same form broadcastToOthers posts for other objects.
        if (!(SceneManager.targetPlayer.paused || SceneManager.targetPlayer.mode == 15)) {
	        if (overlaps(attackLeft, attackTop, attackRight, attackBottom,
                    SceneManager.targetPlayer.colLeft, SceneManager.targetPlayer.colTop,
                    SceneManager.targetPlayer.colRight, SceneManager.targetPlayer.colBottom)) {
	            EventQueue.getInstance().post(5, slot, SceneManager.targetPlayer.slot, 0);
            }
        }
    }

    /**
     * Walks drawList in order up to objectCount. The loop stops for good at an entry whose tag
     * equals startId, or at an active entry, so only objects listed before those can be hit.
     * Same-layer, paused and mode-6 entries and the player are skipped.
     */
    private void broadcastToOthers() {
        for (int i = 0; i < SceneManager.objectCount; i++) {
            // This startId test comes before the layer and paused skips, so a matching entry ends
            // the walk even if it would have been skipped.
            if (startId == SceneManager.drawList[i].tag) break;
            if (layer == SceneManager.drawList[i].layer || SceneManager.drawList[i].paused || SceneManager.drawList[i].mode == 6) continue;
            if (SceneManager.drawList[i].active) break;
            if (SceneManager.drawList[i] != SceneManager.player) {
                if (overlaps(attackLeft, attackTop, attackRight, attackBottom,
                        SceneManager.drawList[i].colLeft, SceneManager.drawList[i].colTop,
                        SceneManager.drawList[i].colRight, SceneManager.drawList[i].colBottom)) {

	                EventQueue.getInstance().post(5, slot, SceneManager.drawList[i].slot, 0);
                }
            }
        }
    }

    private void fillArea(int i) {
        // Converts the collision box to tile coordinates by integer division and writes at least
        // one tile each way. Example: colLeft 40 and colRight 100 with 16-pixel tiles give tileX0
        // = 2 and cols = 60 / 16 = 3, so tiles 2 to 4 are written.
        int tileX0 = colLeft / TileMap.tileWidth;
        int tileY0 = colTop / TileMap.tileHeight;
        int cols = Math.max((colRight - colLeft) / TileMap.tileWidth, 1);
        int rows = Math.max((colBottom - colTop) / TileMap.tileHeight, 1);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                TileMap.setTile(col + tileX0, row + tileY0, i);
            }
        }
    }

    private void unlockSlot(int i) {
        // Sets the persistent cache bit named by data[0] that tryClaim checks. A null data or a
        // negative data[0] leaves the cache untouched.
        if (data != null && data[0] >= 0) {
            GameData.cache.setBit(data[0], true);
        }
    }
    /**
     * The argument is not used. Returns true only when the cache bit data[0] is set, and by then the
     * object has been removed from the scene.
     */
    private boolean tryClaim(int i) {
        if (data != null && data[0] >= 0
                && GameData.cache.getBit(data[0])) {
            SceneManager.getInstance().removeObject(this);
            return true;
        }
        return false;
    }

    private void moveRandomly(int i) {
        // Shared by kinds 6 and 10. It mirrors the stop checks of kinds 7 and 9, including the
        // spare-- test on the pre-decrement value, and still posts a spawn on the frame it posts
        // event 3.
        if (SceneManager.player.mode == 18) {
	        paused = true;
	        dirty = true;
            EventQueue.getInstance().post(3, slot);
            return;
        }
        if (!isNearView(shapeLeft, shapeTop, shapeRight, shapeBottom) || spare-- <= 0)
            EventQueue.getInstance().post(3, slot);

        int extra = 240;
        int temp;
        // The sign of the sine decides the edge. A non-negative random2 gives a point on the
        // camera's top row (cameraY), with x taken from the right end when facing right. A
        // negative random2 puts x at the left or right end and y at cameraY plus |random2|.
        // Example: random2 of -120 gives y = cameraY + 120.
        temp = extra * MathUtil.sin(MathUtil.randomRange(0, 360));
        int random2 = temp >> 8;
        int random;
        if (random2 >= 0) {
            random = (facingRight ? CameraView.cameraX + extra - random2 : CameraView.cameraX + random2);
            random2 = CameraView.cameraY;
        } else {
            random = facingRight ? CameraView.cameraX + extra : CameraView.cameraX;
            random2 = CameraView.cameraY - random2;
        }
        // i is the number carried by event 10, 16 for kind 6 and 20 for kind 10. The spawn goes
        // through the parent, so a parent is required.
        EventQueue.getInstance().post(10, parent.slot, i, facingRight ? 1 : 0, 1, random, random2);
    }

    /**
     * Always false when the player's posY is below other.posY. Otherwise the
     * horizontal distance must lie within reach of the vertical gap, a band around the diagonal.
     */
    private static boolean isAbove(Actor other) {
    	if (SceneManager.player.posY < other.posY) return false;
	    int spriteHalf = Math.abs(SceneManager.player.posY - other.posY);
	    int dist = Math.abs(SceneManager.player.posX - other.posX);

	    // reach is twice the player's col-box width.
	    int reach = (SceneManager.player.colRight - SceneManager.player.colLeft) << 1;
	    // Example: a player collision box 10 wide gives a reach of 20. With a vertical gap of 30,
	    // the test passes only when 10 < dist <= 50.
	    return dist <= spriteHalf + reach && dist > spriteHalf - reach;
    }


}
