/**
 * Keeps a camera origin that follows one Actor and stays inside the map. reset() must run once the
 * map size is known, setTarget() before the first update(), and update() once per tick; cameraX
 * and cameraY hold the public result.
 */
public final class CameraView {
    public static int cameraX;
    public static int cameraY;
    private static int minX;
    private static int maxX;
    private static int minY;
    private static int maxY;
    private static int settleTicks;
    private static boolean snapPending;
    private static Actor target;
    private static boolean useOffsets;
    private static int targetX;
    private static int targetY;
    private static int followRange;

    public static void reset() {
        minX = 0;
        minY = 0;
        // This is the largest origin that keeps a 240 by 320 view inside the map; e.g. 50 tiles of
        // 16 pixels gives 800 - 240 - 1 = 559.
        maxX = TileMap.mapWidth * TileMap.tileWidth - 240 - 1;
        maxY = TileMap.mapHeight * TileMap.tileHeight - 320 - 1;
    }

    /**
     * The next update snaps straight to the actor instead of easing toward it. A directional
     * camera also looks ahead by the actor's state.
     */
    public static void setTarget(Actor actor, boolean immediate, boolean directional) {
        settleTicks = 0;
        target = actor;
        useOffsets = directional;
        snapPending = true;
    }

    public static void update() {
        targetX = target.posX - 120;
        // Centers the actor horizontally (120 is half of 240) and vertically on the 160
        // half-height, with a further 25 subtracted.
        targetY = target.posY - 25 - 160;
        followRange = 30;

        if (useOffsets) {
            switch (target.state) {
                case 1:
                    targetY -= 10;
                    break;
                case 2:
                    targetY += 10;
                    break;
                case 4:
                case 5:
                case 6:
                    targetX -= 40;
                    break;
                case 8:
                case 9:
                case 10:
                    targetX += 40;
                    break;
            }
        }

        if (snapPending) {
            snapPending = false;
            cameraX = targetX;
            cameraY = targetY;
            TileMap.markDirty(true);
        } else {
            // The origin moves at most followRange pixels per update; e.g. camera 100 and target
            // 200 gives 130, then 160.
            cameraX = MathUtil.clamp(targetX, cameraX - followRange, cameraX + followRange);
            cameraY = MathUtil.clamp(targetY, cameraY - followRange, cameraY + followRange);
        }

        // The bounds clamp runs after both the snap and the eased move, so look-ahead offsets and
        // snaps stay within reset()'s bounds.
        cameraX = MathUtil.clamp(cameraX, minX, maxX);
        cameraY = MathUtil.clamp(cameraY, minY, maxY);
    }
}
