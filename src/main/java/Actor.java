import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for game objects.
 *
 * Provides animation playback, collision bounds, attached child/parent
 * relationships, world-position management, and wall/floor detection.
 */
public abstract class Actor {
    // Scene slot index and kind code
    public int slot;
    public int kind;

    // Motion properties
    public int speed = 3;

    // Index of the animation set in SceneManager.animations
    public int animationIndex;

    // Animation
    public Animation frames;
    public int animId;
    public boolean loop     = true;
    public boolean finished;
    public int    frameIndex;
    public int    frameId;
    public int    frameTicks;
    private boolean flipX;
    private boolean flipY;

    // Bounding box (local) and world coordinates
    private int[] bounds;
    public int    boundLeft;
    public int    boundTop;
    public int    boundRight;
    public int    boundBottom;

    // Frame-cached data
    private int[]   frameCoords;
    private int[][] hitBoxes;

    // World position
    public int posX;
    public int posY;
    public int width;

    // Draw
    public boolean visible;

    // Extra values read with the actor's state
    public int[]   data;

    // Generic state field
    public int state;
    public boolean paused;
    private boolean mirrored;
    public boolean facingRight;
    public byte    mode;
    public int     spare;
    public int     frameWidth;
    public int     frameHeight;
    public int     phase = 0;

    // Parent-child linkage for compound actors
    public Actor parent = null;
    public Actor child  = null;

    // Derived rectangles (world coords, updated by recalcBounds)
    // shape  — visible rectangle of the current frame
    // col    — rectangle used for terrain collision
    // attack — attack rectangle of the current frame
    public boolean dirty = false;
    public byte    layer = 0;
    public int     shapeLeft;
    public int     shapeTop;
    public int     shapeRight;
    public int     shapeBottom;
    public int     colLeft;
    public int     colTop;
    public int     colRight;
    public int     colBottom;
    public int     attackLeft;
    public int     attackTop;
    public int     attackRight;
    public int     attackBottom;

    // World positions of the current frame's attach points
    public int[][] boxesOut;

    private static int counter;
    public  int    startId;
    public  int    tag;

    public boolean active = false;


    /** Deserialise actor state from a DataInputStream. */
    public final void readState(int slot, int kind, DataInputStream in)
            throws IOException {
        this.slot = slot;
        this.kind = kind;
        animationIndex = in.readUnsignedByte();
        animId = in.readUnsignedShort();
        int attrs = in.readUnsignedShort();

        // Attribute bits: 0x1 flipX, 0x2 flipY, 0x8 paused, 0x10 mirrored; bit 0x4 is read but
        // ignored.
        flipX  = (attrs & 0x1) != 0;
        flipY  = (attrs & 0x2) != 0;
        paused = (attrs & 0x8) != 0;
        mirrored = (attrs & 0x10) != 0;
        // Mirrored art faces the other way, so it inverts the flipX-to-facing relation: with flipX
        // and mirrored both set, facingRight is false.
        facingRight = mirrored ? !flipX : flipX;

        // Positions and bounds are signed 16-bit, so each lies in -32768..32767.
        posX = in.readShort();
        posY = in.readShort();

        // Local offsets from posX/posY in the order left, top, right, bottom; recalcBounds mirrors
        // them when flipped.
        bounds    = new int[4];
        bounds[0] = in.readShort();
        bounds[1] = in.readShort();
        bounds[2] = in.readShort();
        bounds[3] = in.readShort();

        // With a count of 0, data is not reassigned, so it keeps whatever array it held before
        // this call.
        int extraCount = in.readUnsignedByte();
        if (extraCount > 0) {
            data = new int[extraCount];
            for (int i = 0; i < extraCount; i++)
                data[i] = in.readInt();
        }
        dirty = false;
        // Runs last so the subclass hook sees every field read above.
        onLoaded();
    }

    /** Assign the slot and kind of a newly-spawned actor. */
    public final void assign(int slot, int kind) {
        this.slot = slot; this.kind = kind; animationIndex = this.kind;
        onLoaded();
    }

    /** Called after the actor is fully loaded or spawned. */
    protected abstract void onLoaded();

    /** Release resources held by this actor. */
    public void clear() {
        frames = null; data = null; bounds = null;
        boxesOut = null; frameCoords = null; hitBoxes = null;
        parent = null; child = null;
    }

    /** Set actor behaviour mode. */
    public abstract void setMode(byte mode);

    /** Per-tick state update. */
    public abstract void update();

    // ---- Animation ----

    /** Start playing the given animation. */
    public final void start(int id, boolean resetFlag, boolean loop) {
        // The counter is static and shared by all actors, so every start() call gets a new
        // startId, even when it restarts the same animation id.
        ++counter;
        startId = counter;
        animId = id;
        frameIndex = 0;
        // frames must be set before start(), or this call throws.
        frameId = frames.getFrameId(animId, 0);
        frameTicks = 0;
        finished = false;
        this.loop = loop;
        recalcBounds();
        int[] mech = frames.getMechModel(animId);
        // Mech model sizes carry 8 fractional bits; 6144 / 256 gives 24, and integer division
        // truncates toward zero.
        frameWidth  = mech[1] / 256;
        frameHeight = mech[2] / 256;
    }

    /** Advance animation by one frame. */
    public final void advanceFrame() {
        // While paused, frameTicks does not advance and the world rectangles are not recomputed.
        if (paused) return;
        ++frameTicks;
        // A frame holds until frameTicks reaches its duration: with duration 3, the frame changes
        // on the third call after it was set.
        if (frameTicks < frames.getFrameDuration(animId, frameIndex)) {
            recalcBounds();
            return;
        }
        ++frameIndex;
        // finished stays true once the end is reached, even while looping; only start() clears it.
        // A non-looping animation holds its last frame.
        if (frameIndex >= frames.getFrameCount(animId)) {
            finished = true;
            if (loop)
                frameIndex = 0;
            else
                --frameIndex;
        }
        frameId    = frames.getFrameId(animId, frameIndex);
        frameTicks = 0;
        recalcBounds();
    }

    // ---- Collision / bounds ----

    /** Recompute world-space rectangles from the current frame. */
    private void recalcBounds() {
        if (bounds != null) {
            // Flipping mirrors the box around posX, so left and right swap and change sign: bounds
            // -8..12 at posX 100 give 92..112 unflipped and 88..108 flipped.
            boundLeft   = posX + (flipX ? -bounds[2] : bounds[0]);
            boundTop    = posY + (flipY ? -bounds[3] : bounds[1]);
            boundRight  = posX + (flipX ? -bounds[0] : bounds[2]);
            boundBottom = posY + (flipY ? -bounds[1] : bounds[3]);
        }

        // Visible rectangle
        frameCoords = frames.getVisibleRect(frameId, flipX, flipY);
        shapeLeft   = frameCoords[0] + posX;
        shapeTop    = frameCoords[1] + posY;
        shapeRight  = frameCoords[2] + posX;
        shapeBottom = frameCoords[3] + posY;

        // Terrain collision rectangle
        frameCoords = frames.getColRect(frameId, flipX, flipY);
        colLeft     = frameCoords[0] + posX;
        colTop      = frameCoords[1] + posY;
        colRight    = frameCoords[2] + posX;
        colBottom   = frameCoords[3] + posY;

        // Attack rectangle
        frameCoords = frames.getAtkRect(frameId, flipX, flipY);
        attackLeft  = frameCoords[0] + posX;
        attackTop   = frameCoords[1] + posY;
        attackRight = frameCoords[2] + posX;
        attackBottom= frameCoords[3] + posY;

        // World positions of attach points
        hitBoxes = frames.getAttachPoints(frameId, flipX, flipY);
        // boxesOut must already hold at least one two-element row per attach point; this loop only
        // fills it. When there are no attach points, boxesOut keeps its previous values.
        if (hitBoxes != null) {
            for (int i = 0; i < hitBoxes.length; i++) {
                boxesOut[i][0] = hitBoxes[i][0] + posX;
                boxesOut[i][1] = hitBoxes[i][1] + posY;
            }
        }
    }

    /** Draw current frame relative to the camera. */
    public final void draw(Graphics g, int camX, int camY) {
        frames.draw(g, posX - camX, posY - camY, flipX, flipY, frameId, true);
    }

    /** Move by delta, updating all bounds. */
    public final void move(int dx, int dy) {
        posX += dx; posY += dy;
        recalcBounds();
    }

    /** Set world position, updating all bounds. */
    public final void setPosition(int newX, int newY) {
        posX = newX; posY = newY;
        recalcBounds();
    }

    /**
     * Set the actor's facing direction.
     * Propagates the change through any attached child actors.
     */
    public final void setFacing(boolean right) {
        Actor cur = this;
        // The do-while always updates this actor first, then walks child links; the chain must end
        // in null or the loop never ends.
        do {
            if (right) {
                cur.facingRight = right;
                // state 4 means facing right and 8 means facing left; flipFacing uses the same
                // codes.
                cur.state = 4;
                cur.flipX = cur.mirrored ? !cur.facingRight : cur.facingRight;
            } else {
                cur.facingRight = right;
                cur.state = 8;
                cur.flipX = cur.mirrored ? !cur.facingRight : cur.facingRight;
            }
            cur = cur.child;
        } while (cur != null);
    }

    /** Toggle the actor's current facing direction through its children. */
    public final void flipFacing() {
        Actor cur = this;
        do {
            cur.facingRight = !cur.facingRight;
            // Toggles flipX directly instead of recomputing it from mirrored, which keeps flipX
            // and facingRight consistent only if they were consistent before.
            cur.flipX = !cur.flipX;
            cur.state = cur.facingRight ? 4 : 8;
            cur = cur.child;
        } while (cur != null);
    }

    // ---- Viewport / blocking queries ----

    /** @return true if the given rect is near the current camera viewport. */
    protected final boolean isNearView(int x1, int y1, int x2, int y2) {
        // 240x320 view widened by half a screen on each side, clamped to the map
        int vxl = CameraView.cameraX - 120;
        if (vxl < 0) vxl = 0;
        int vyt = CameraView.cameraY - 160;
        if (vyt < 0) vyt = 0;
        int vxr = CameraView.cameraX + 240 + 120;
        if (vxr > TileMap.pixelWidth)  vxr = TileMap.pixelWidth;
        int vyb = CameraView.cameraY + 320 + 160;
        if (vyb > TileMap.pixelHeight) vyb = TileMap.pixelHeight;
        return overlaps(x1, y1, x2, y2, vxl, vyt, vxr, vyb);
    }

    /** @return true if two rectangles overlap. */
    protected static boolean overlaps(int r1l, int r1t, int r1r, int r1b,
                                  int r2l, int r2t, int r2r, int r2b) {
        // Edges are inclusive, so rectangles that share only a border count as overlapping.
        return r1l <= r2r && r1t <= r2b && r1r >= r2l && r1b >= r2t;
    }

    /** Check for walls along the X axis and snap against one. @return true if blocked. */
    protected final boolean pushAlongRow(Actor act, int dx) {
        // Java % keeps the sign of dx, so with 16-pixel tiles dx = -40 gives remainder -8,
        // tileSteps 2, and probe offsets -8, -24, -40. Probes run from nearest to farthest, and
        // the first hit wins.
        int remainder = dx % TileMap.tileHeight;
        int tileSteps = Math.abs(dx / TileMap.tileWidth);
        // Number of tile rows the collision box spans: with 16-pixel tiles, colTop 20 and
        // colBottom 50 give 3 - 1 + 1 = 3.
        int tileCount = act.colBottom / TileMap.tileWidth - act.colTop / TileMap.tileWidth + 1;
        if (dx < 0) {
            for (int ts = 0; ts <= tileSteps; ts++) {
                int off = -TileMap.tileWidth * ts + remainder;
                // Check wall at left edge
                int t = TileMap.getTile(act.colLeft + off, act.colTop);
                // Type 8 blocks only at the top corner; type 0 blocks anywhere in the scanned
                // column.
                if (t == 8) { snapLeft(act, off); return true; }
                // Scan vertical range at this X offset
                int py = act.colTop;
                for (int i = 0; i < tileCount; i++) {
                    t = TileMap.getTile(act.colLeft + off, py);
                    if (t == 0) { snapLeft(act, off); return true; }
                    py += TileMap.tileHeight;
                }
            }
        } else if (dx > 0) {
            for (int ts = 0; ts <= tileSteps; ts++) {
                int off = TileMap.tileWidth * ts + remainder;
                // Check wall at right edge
                int t = TileMap.getTile(act.colRight + off, act.colTop);
                if (t == 8) { snapRight(act, off); return true; }
                // Scan vertical range at this X offset
                int py = act.colTop;
                for (int i = 0; i < tileCount; i++) {
                    t = TileMap.getTile(act.colRight + off, py);
                    if (t == 0) { snapRight(act, off); return true; }
                    py += TileMap.tileHeight;
                }
            }
        }
        // dx == 0 probes nothing and reports no block.
        return false;
    }

    // ---- TileMap wall-detection queries ----

    /** @return true if there is no ground directly below the actor. */
    protected final boolean isFree(Actor actor) {
        // Probes one pixel below the foot, so even a one-pixel gap counts as free.
        return !resolveGround(actor, 1);
    }

    /** @return true if this actor hits ground within the given vertical distance. */
    protected final boolean isPathClear(int dist) {
        return resolveGround(this, dist);
    }

    /** Check for wall/floor collision and snap to nearest safe position. @return true if a collision is resolved. */
    protected final boolean resolveGround(Actor actor, int dist) {
        int remainder = dist % TileMap.tileHeight;
        int tileSteps = Math.abs(dist / TileMap.tileHeight);
        int tileCount = actor.colRight / TileMap.tileWidth - actor.colLeft / TileMap.tileWidth + 1;

        // The first checks sample only the column under posX. Type 8 defers to a slope directly
        // above it, and type 9 defers to a slope directly below it; otherwise the actor is snapped
        // on top.
        int t0 = TileMap.getTile(actor.posX, actor.colBottom);
        if (t0 == 5)       { snapDown(actor, 0); return true; }
        if (t0 == 6)       { snapDownSlope(actor, 0); return true; }
        if (t0 == 8) {
            int t1 = TileMap.getTile(actor.posX, actor.colBottom - TileMap.tileHeight);
            if      (t1 == 5) { snapDown(actor, -TileMap.tileHeight); }
            else if (t1 == 6) { snapDownSlope(actor, -TileMap.tileHeight); }
            else               { snapUp(actor, 0); }
            return true;
        }
        if (t0 == 9) {
            int t2 = TileMap.getTile(actor.posX, actor.colBottom + TileMap.tileHeight);
            if      (t2 == 5) { snapDown(actor, TileMap.tileHeight); }
            else if (t2 == 6) { snapDownSlope(actor, TileMap.tileHeight); }
            else               { snapUp(actor, TileMap.tileHeight); }
            return true;
        }

        // Check for a platform tile in the foot row at any horizontal position
        boolean hasPlat = false;
        int rowY = actor.colBottom;
        int px   = actor.colLeft;
        for (int i = 0; i < tileCount; i++) {
            if (TileMap.getTile(px, rowY) == 7) { hasPlat = true; break; }
            px += TileMap.tileWidth;
        }

        // Scan tile rows from foot level along the movement
        for (int ts = 0; ts <= tileSteps; ts++) {
            // Offsets grow downward from the foot row: remainder first, then one whole tile per
            // step.
            int off = TileMap.tileHeight * ts + remainder;
            int t = TileMap.getTile(actor.posX, actor.colBottom + off);
            if (t == 5) { snapDown(actor, off); return true; }
            if (t == 6) { snapDownSlope(actor, off); return true; }
            if (t == 8) { snapUp(actor, off); return true; }

            rowY = actor.colBottom + off;
            px   = actor.colLeft;
            for (int i = 0; i < tileCount; i++) {
                t = TileMap.getTile(px, rowY);
                if      (t == 7) hasPlat = true;
                // Type 0 always stops the fall; type 1 stops it only after a platform has been
                // seen.
                if (t == 0 || (hasPlat && t == 1)) { snapUp(actor, off); return true; }
                px += TileMap.tileWidth;
            }
        }
        return false;
    }

    /** Check collision with the ceiling. @return true if blocked. */
    protected final boolean resolveSlope(Actor actor, int dist) {
        int remainder = dist % TileMap.tileHeight;
        int tileSteps = Math.abs(dist / TileMap.tileHeight);
        int tileCount = actor.colRight / TileMap.tileWidth - actor.colLeft / TileMap.tileWidth + 1;
        // Check upward for blocking tiles (types 0 and 8)
        for (int ts = 0; ts <= tileSteps; ts++) {
            int off = -TileMap.tileHeight * ts + remainder;
            int px  = actor.colLeft;
            for (int i = 0; i < tileCount; i++) {
                int t = TileMap.getTile(px, actor.colTop + off);
                if (t == 0 || t == 8) {
                    int newY;
                    if (actor.colTop + off <= 0)
                        newY = actor.posY - actor.colTop;
                    else {
                        // Snap to bottom of the tile row containing the ceiling
                        int tileRow = ((actor.colTop + off) / TileMap.tileWidth + 1) * TileMap.tileHeight;
                        newY = tileRow + (actor.posY - actor.colTop);
                    }
                    // The offset comes from actor's rectangle but is applied to this, so actor's
                    // own edge lands on the boundary only when actor is this.
                    this.move(0, newY - actor.posY);
                    return true;
                }
                px += TileMap.tileWidth;
            }
        }
        return false;
    }

    /** Snap actor to the nearest right edge on touching wall. */
    private void snapLeft(Actor actor, int dx) {
        int newX;
        // Moves colLeft to the first pixel right of the wall's tile column (37 gives 48), keeping
        // the posX-to-colLeft offset; a hit at or left of x 0 puts colLeft at 0.
        if (actor.colLeft + dx <= 0)
            newX = actor.posX - actor.colLeft;
        else
            // Snap to right edge of the tile column containing the collision
            newX = ((actor.colLeft + dx) / TileMap.tileWidth + 1) * TileMap.tileWidth
                    + (actor.posX - actor.colLeft);
        this.move(newX - actor.posX, 0);
    }

    /** Snap actor to the nearest left edge on touching wall. */
    private void snapRight(Actor actor, int dx) {
        // Moves colRight to the last pixel before the wall's tile column: with 16-pixel tiles, 37
        // gives 31.
        int newX = (actor.colRight + dx) / TileMap.tileWidth * TileMap.tileWidth
                - 1 - (actor.colRight - actor.posX);
        this.move(newX - actor.posX, 0);
    }

    /** Snap the actor's bottom edge to just above the tile row it reaches. */
    private void snapUp(Actor actor, int dy) {
        // Puts colBottom one pixel above the reached tile row, so the next probe at the foot finds
        // that row's ground again only after moving.
        int newY = (actor.colBottom + dy) / TileMap.tileWidth * TileMap.tileHeight
                - 1 - (actor.colBottom - actor.posY);
        this.move(0, newY - actor.posY);
    }

    /** Snap actor onto a slope, offset by its horizontal position within the tile. */
    private void snapDown(Actor actor, int dy) {
        // Lands one pixel above the row, then sinks by posX within the tile: posX % 16 = 5 drops
        // the actor 5 pixels, so the surface falls toward the right.
        int newY = (actor.colBottom + dy) / TileMap.tileHeight * TileMap.tileHeight
                - 1 - (actor.colBottom - actor.posY) + actor.posX % TileMap.tileWidth;
        this.move(0, newY - actor.posY);
    }

    /** Snap actor onto a slope of the opposite direction. */
    private void snapDownSlope(Actor actor, int dy) {
        // The opposite slope: posX % 16 = 5 sinks 11 pixels, and a tile-aligned posX sinks a full
        // 16.
        int newY = (actor.colBottom + dy) / TileMap.tileHeight * TileMap.tileHeight
                - 1 - (actor.colBottom - actor.posY)
                + (TileMap.tileWidth - actor.posX % TileMap.tileWidth);
        this.move(0, newY - actor.posY);
    }

    /** Drop the actor straight down until it lands on either solid ground or a sloped tile. */
    protected final void settleOnGround(Actor actor) {
        // The rectangles are refreshed first so the probes use the current position.
        actor.recalcBounds();
        while (true) {
            // The loop exits only when resolveGround returns true; each miss drops the actor one
            // whole tile.
            if (resolveGround(actor, TileMap.tileHeight)) return;
            actor.move(0, TileMap.tileHeight);
        }
    }

    /** Check for walls, slopes and missing ground along the X axis and snap against them. @return true if blocked. */
    protected final boolean pushAlongAxis(Actor actor, int dx) {
        int remainder = dx % TileMap.tileHeight;
        int tileSteps = Math.abs(dx / TileMap.tileWidth);
        int tileCount = actor.colBottom / TileMap.tileWidth - actor.colTop / TileMap.tileWidth + 1;
        if (dx < 0) {
            for (int ts = 0; ts <= tileSteps; ts++) {
                int off = -TileMap.tileWidth * ts + remainder;
                // Check wall at left edge
                int t = TileMap.getTile(actor.colLeft + off, actor.colTop);
                if (t == 8) { snapLeft(actor, off); return true; }
                // Also check the ground row just below the bottom edge
                t = TileMap.getTile(actor.colLeft + off, actor.colBottom + 1);
                if (t != 0 && t != 1) { snapLeft(actor, off); return true; }
                // Scan vertical range at this X offset
                int py = actor.colTop;
                for (int i = 0; i < tileCount; i++) {
                    t = TileMap.getTile(actor.colLeft + off, py);
                    // Moving left, types 0 and 5 block; moving right, types 0 and 6 block, so each
                    // slope type blocks only from its own side.
                    if (t == 0 || t == 5) {
                        snapLeft(actor, off); return true;
                    }
                    py += TileMap.tileHeight;
                }
            }
        } else if (dx > 0) {
            for (int ts = 0; ts <= tileSteps; ts++) {
                int off = TileMap.tileWidth * ts + remainder;
                // Check wall at right edge
                int t = TileMap.getTile(actor.colRight + off, actor.colTop);
                if (t == 8) { snapRight(actor, off); return true; }
                // Also check the ground row just below the bottom edge
                t = TileMap.getTile(actor.colRight + off, actor.colBottom + 1);
                if (t != 0 && t != 1) { snapRight(actor, off); return true; }
                // Scan vertical range at this X offset
                int py = actor.colTop;
                for (int i = 0; i < tileCount; i++) {
                    t = TileMap.getTile(actor.colRight + off, py);
                    if (t == 0 || t == 6) {
                        snapRight(actor, off); return true;
                    }
                    py += TileMap.tileHeight;
                }
            }
        }
        return false;
    }

    /** Check for walls and slopes along the X axis and snap against them. @return true if blocked. */
    protected final boolean pushAlongSlopes(Actor actor, int dx) {
        int remainder = dx % TileMap.tileHeight;
        int tileSteps = Math.abs(dx / TileMap.tileWidth);
        int tileCount = actor.colBottom / TileMap.tileWidth - actor.colTop / TileMap.tileWidth + 1;
        if (dx < 0) {
            for (int ts = 0; ts <= tileSteps; ts++) {
                int off = -TileMap.tileWidth * ts + remainder;
                // Check wall at left edge
                int t = TileMap.getTile(actor.colLeft + off, actor.colTop);
                if (t == 8) { snapLeft(actor, off); return true; }
                // Scan vertical range at this X offset
                int py = actor.colTop;
                for (int i = 0; i < tileCount; i++) {
                    t = TileMap.getTile(actor.colLeft + off, py);
                    if (t == 0 || t == 5) {
                        snapLeft(actor, off); return true;
                    }
                    py += TileMap.tileHeight;
                }
            }
        } else if (dx > 0) {
            for (int ts = 0; ts <= tileSteps; ts++) {
                int off = TileMap.tileWidth * ts + remainder;
                // Check wall at right edge
                int t = TileMap.getTile(actor.colRight + off, actor.colTop);
                if (t == 8) { snapRight(actor, off); return true; }
                // Scan vertical range at this X offset
                int py = actor.colTop;
                for (int i = 0; i < tileCount; i++) {
                    t = TileMap.getTile(actor.colRight + off, py);
                    if (t == 0 || t == 6) {
                        snapRight(actor, off); return true;
                    }
                    py += TileMap.tileHeight;
                }
            }
        }
        return false;
    }

    /** Scan for collisions along the X axis and snap against them. @return 0 = none, 1 = solid tile, 2 = slope tile */
    protected final int scanEdge(Actor actor, int dx) {
        // Unlike the other X scans, there is no separate type 8 corner check; only the column scan
        // decides the result.
        int remainder = dx % TileMap.tileHeight;
        int tileSteps = Math.abs(dx / TileMap.tileWidth);
        int tileCount = actor.colBottom / TileMap.tileWidth - actor.colTop / TileMap.tileWidth + 1;
        if (dx < 0) {
            for (int ts = 0; ts <= tileSteps; ts++) {
                int off = -TileMap.tileWidth * ts + remainder;
                int py = actor.colTop;
                for (int i = 0; i < tileCount; i++) {
                    int t = TileMap.getTile(actor.colLeft + off, py);
                    if (t == 0)       { snapLeft(actor, off); return 1; }
                    if (t == 5)       { snapLeft(actor, off); return 2; }
                    py += TileMap.tileHeight;
                }
            }
        } else if (dx > 0) {
            for (int ts = 0; ts <= tileSteps; ts++) {
                int off = TileMap.tileWidth * ts + remainder;
                int py = actor.colTop;
                for (int i = 0; i < tileCount; i++) {
                    int t = TileMap.getTile(actor.colRight + off, py);
                    if (t == 0)       { snapRight(actor, off); return 1; }
                    if (t == 6) { snapRight(actor, off); return 2; }
                    py += TileMap.tileHeight;
                }
            }
        }
        return 0;
    }

}
