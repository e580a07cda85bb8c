/*
 * Runs a MIDP game as one thread loop of roughly 70 ms frames. The loop first loads shared text,
 * font, map and data resources behind a progress screen, then moves between scenes by a numeric
 * state. A load starts with beginLoad, which sets state 3: the loop unloads the old scene and
 * builds the one for nextState. Once the progress screen has painted, the loop either advances by
 * itself or, with autoAdvance, waits in state 4 for a key tap. Key callbacks on the event thread
 * set bits in shared masks under the class lock, and each frame the loop derives tapped bits and
 * clears released ones.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 主游戏画布与主循环。
 * <p>
 * 以约 70ms 一帧运行主循环，处理按键输入、加载进度页，并在帧间调度当前场景 {@link #currentScene} 的
 * {@link Scene#update()} / {@link Scene#paint(Graphics)}。
 *
 * <p><b>全局状态（{@link #state}）：</b>
 * <ul>
 *   <li>1：启动时的加载进度页</li>
 *   <li>3：加载 {@link #nextState} 对应的场景并显示进度页</li>
 *   <li>4：加载完成，等待任意按键</li>
 *   <li>5：{@link TitleScreen}；7：{@link MainScreen}；8：{@link GameScreen}；9/10：{@link SplashScreen}</li>
 * </ul>
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Cleared by shutdown; the loop then finishes its frame, leaves the while and calls
     * Main.instance.exitApp.
     */
    public static boolean running = true;                 // 主循环是否继续
    /**
     * While set, the loop only yields, so update, paint, sleep and frame counting all stop until
     * showNotify clears it.
     */
    private static boolean paused = false;                 // 画布是否被隐藏
    /**
     * Incremented after each frame's sleep and reset to 0 when a scene finishes loading, so the
     * modulo checks in state 3 count from the end of the load.
     */
    public static long frameCount = 0L;                 // 帧计数
    private static long sleepTime = 0L;                 // 帧末 sleep 时间
    public static int progress = 0;                    // 加载进度 0-100
    public static int state = 3;                       // 全局当前状态
    public static int nextState = -1;                  // 加载完成后的目标状态
    public static int previousState = -1;              // beginLoad 前的状态
    private static boolean autoAdvance = false;            // 加载完成后是否进入等待按键状态
    /**
     * Cleared by setProgress and set again by paint in states 1, 3 and 4, so state 3 leaves only
     * after the progress screen has really been drawn.
     */
    private static boolean screenDrawn = false;            // 当前进度屏是否画过一帧
    private static ProgressScreen splash = null;                   // 加载进度页
    private static Scene currentScene = null;            // 当前游戏场景
    public static Graphics graphics;           // 最近一次 paint 使用的图形上下文
    /**
     * While set, the loop skips all state and scene work and paint draws only the prompt; the next
     * keyPressed clears it.
     */
    private static boolean waitingForKey = false;          // 焦点恢复后是否等待任意键
    /**
     * Indexed by the bit position from keyCodeToBit; its highest bit is 1 << 18, so 19 entries
     * cover every mapped key.
     */
    private static long[] keyPressTimes = new long[19];                 // 每键按下时刻（帧号）
    private static long[] keyIntervals = new long[19];                 // 与上次按下的间隔帧数
    /**
     * Counted up once per frame while keyDown is set, and reset to 0 on both press and release.
     */
    private static long[] keyHoldFrames = new long[19];                 // 连续按住帧数
    /**
     * Indexed by the bits of toGameActionMask, so one key press can mark two entries.
     */
    private static boolean[] keyDown = new boolean[19];                     // 每键是否按住
    /**
     * Written by keyPressed on the event thread and trimmed by the loop, both under the GameCanvas
     * class lock.
     */
    private static int keysPressed = 0;                 // 当前按下掩码
    private static int keysPrevious = 0;                 // 上一帧按键掩码
    /**
     * Recomputed every frame, so a key reads as tapped for exactly one frame.
     */
    private static int keysJustPressed = 0;                // 本帧新按下掩码
    /**
     * Collected by keyReleased and applied only at the end of the frame, so a press and release in
     * the same frame still shows as pressed for that frame.
     */
    private static int keysReleased = 0;                 // 本帧已松开掩码

    public GameCanvas() {
        this.setFullScreenMode(true);
    }

    /** 终止主循环并清理场景与共享资源。 */
    public final void shutdown() {
        // The scene is unloaded here rather than by the loop, which only stops after its current
        // frame.
        GameCanvas.running = false;
        if (currentScene != null) {
            currentScene.unload();
            currentScene = null;
        }
        PixelText.clearStrings(true, true);
        PixelText.releasePixelFont();
        UiAssets.getInstance();
        UiAssets.unloadImages();
        EventQueue.getInstance().clear();
    }

    /**
     * 主循环。
     * <p>处理初始加载、恢复、按键输入、当前场景 update/paint 与帧率补偿 sleep；
     * 每帧逻辑中的异常被忽略。
     */
    public final void run() {
        // State 1 makes paint draw the progress screen while the startup resources load on this
        // thread.
        state = 1;
        if (splash == null) {
            splash = new ProgressScreen();
            splash.show();
        }
        // Each setProgress repaints synchronously, so the screen steps through 0, 20, 40, 60, 70
        // and 100 between load steps.
        this.setProgress(0);
        PixelText.loadStrings(0);
        this.setProgress(20);
        PixelText.loadPixelFont();
        this.setProgress(40);
        UiAssets.getInstance();
        EventQueue.getInstance();
        this.setProgress(60);
        TileMap.loadMapList();
        TileMap.loadScrollList();
        this.setProgress(70);
        GameData.loadProps();
        this.setProgress(100);
        // With autoAdvance false, the title screen is entered on its own, without waiting for a
        // key.
        GameCanvas.beginLoad((byte) 5, false);   // 开始加载状态 5（TitleScreen）
        while (GameCanvas.running) {
            // Returning to the loop head here skips the sleep and the frameCount increment, so a
            // hidden canvas only yields.
            if (GameCanvas.paused) {
                Thread.yield();
                continue;
            }
            // 不在等待按键时恢复暂停的音频
            if (SoundPlayer.resumePending && !GameCanvas.waitingForKey) {
                SoundPlayer.resume();
            }
            // The deadline is taken before the frame's work, so the sleep below subtracts update
            // and paint time; a frame longer than 70 ms does not sleep.
            long sleepEnd = System.currentTimeMillis() + 70L;     // 本帧结束时刻
            try {
                // 边沿检测：本帧按下且上帧未按下 = 本帧新按下
                keysJustPressed = ~keysPrevious & keysPressed;
                keysPrevious = keysPressed;
                // 按住帧数累加
                for (int i = 0; i < 19; ++i) {
                    if (!keyDown[i]) continue;
                    ++keyHoldFrames[i];
                }
                if (!GameCanvas.waitingForKey) {
                    if (state != 3) {
                        if (state == 4) {
                            if (GameCanvas.anyKeyTapped()) {
                                GameCanvas.advanceState();
                            }
                        } else if (currentScene != null) {
                            currentScene.update();
                        }
                    } else {
                        // Setting progress to 100 at the end of this block makes it run once per
                        // beginLoad; later frames take the screenDrawn branch.
                        if (progress < 100) {
                            // 加载阶段：卸载旧场景并创建新场景
                            if (currentScene != null) {
                                currentScene.unload();
                                currentScene = null;
                            }
                            // The old scene is dropped and collected before the new one loads, so
                            // the two are never both held.
                            System.gc();
                            // The title screen keeps the progress screen as it is; other targets
                            // restart it at 0 and create a new one if advanceState already
                            // released it.
                            if (nextState != 5) {
                                this.setProgress(0);
                                if (splash == null) {
                                    splash = new ProgressScreen();
                                    splash.show();
                                }
                            }
                            // A nextState outside 5, 7, 8, 9 and 10 leaves currentScene null, so
                            // after the state switch neither update nor paint draws a scene.
                            switch (nextState) {
                                case 5: {                            // TitleScreen
                                    currentScene = new TitleScreen();
                                    currentScene.load();
                                    break;
                                }
                                case 7: {                            // MainScreen
                                    currentScene = new MainScreen();
                                    currentScene.load();
                                    break;
                                }
                                case 8: {                            // GameScreen
                                    currentScene = new GameScreen();
                                    currentScene.load();
                                    break;
                                }
                                case 9: {                            // SplashScreen
                                    currentScene = new SplashScreen();
                                    currentScene.load();
                                    break;
                                }
                                case 10: {                           // SplashScreen
                                    currentScene = new SplashScreen();
                                    currentScene.load();
                                    break;
                                }
                            }
                            GameCanvas.resetKeys();
                            if (nextState != 5) {
                                this.setProgress(100);
                            }
                            // Set directly because the title screen skips setProgress.
                            progress = 100;
                            frameCount = 0L;
                        } else if (screenDrawn) {
                            // 进度屏至少绘制过一帧再切状态
                            if (autoAdvance) {
                                // Trace with autoAdvance: the load frame ends with frameCount 1,
                                // so state 4 is reached on the frame where frameCount is 10.
                                // Without it, the switch comes on frameCount 3.
                                if (frameCount % 10L == 0L) {
                                    state = 4;   // 进入等待按键
                                }
                            } else if (frameCount % 3L == 0L) {
                                GameCanvas.advanceState();
                            }
                        }
                    }
                }
                // 从按下掩码中清除本帧松开的位; the key events write these masks under the same lock.
                synchronized (GameCanvas.class) {
                    // Released bits are removed only after the tap edge was taken, so a quick
                    // press still counts as a tap.
                    keysPressed &= ~keysReleased;
                    keysReleased = 0;
                }
            } catch (Exception ignored) {
            }
            // serviceRepaints makes the paint finish before the sleep time is measured.
            this.repaint();
            this.serviceRepaints();
            sleepTime = sleepEnd - System.currentTimeMillis();
            if (sleepTime > 0L) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException ignored) {
                }
            }
            // Post-increment: garbage collection runs on frames 0, 70, 140 and so on, about every
            // 4.9 s at full rate.
            if (frameCount++ % 70L == 0L) {
                System.gc();
            }
        }
        Main.instance.exitApp();
    }

    protected final void hideNotify() {
        // The guard stops a second hide from pausing the scene and sound again.
        if (GameCanvas.paused) {
            return;
        }
        GameCanvas.paused = true;
        if (currentScene != null) {
            currentScene.pause();
        }
        SoundPlayer.pause();
    }

    protected final void showNotify() {
        if (!GameCanvas.paused) {
            return;
        }
        GameCanvas.paused = false;
        // resetKeys drops masks from before the hide, so no key carries into the scene after the
        // prompt.
        waitingForKey = true;   // 显示"按任意键继续"
        GameCanvas.resetKeys(); // 清除失去焦点前的按键状态
        // States 1 and 3 have no running scene to resume, so the progress screen is repainted with
        // the current value.
        if (state == 1 || state == 3) {
            // 加载中途恢复：重新绘制进度页
            this.setProgress(progress);
        } else if (currentScene != null) {
            currentScene.resume();
        }
    }

    protected final void paint(Graphics graphics) {
        try {
            GameCanvas.graphics = graphics;
            if (waitingForKey) {
                // 覆盖所有内容：黑底 + "按任意键继续"
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(16777215);
                GameCanvas.graphics.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed",
                        120, 160 - PixelText.lineHeight / 2, 17);
            } else if (state == 1) {
                if (splash != null) {
                    splash.paint(graphics);
                }
                screenDrawn = true;
            } else if (state == 3) {
                GameCanvas.drawSplash(graphics);
            } else if (state == 4) {
                GameCanvas.drawSplash(graphics);
            } else if (currentScene != null) {
                currentScene.paint(GameCanvas.graphics);
            }
        } catch (Exception ex) {
            // 忽略绘制异常
        }
    }

    private static void drawSplash(Graphics graphics) {
        if (splash != null) {
            splash.paint(graphics);
        }
        screenDrawn = true;
    }

    public static void setProgress(int progress) {
        // Clearing screenDrawn and then painting synchronously through Main.canvas sets the flag
        // again in states 1, 3 and 4.
        screenDrawn = false;
        GameCanvas.progress = progress;
        Main.canvas.repaint();
        Main.canvas.serviceRepaints();
        System.gc();
    }

    /** 进入状态 3，开始加载目标状态。 */
    public static final void beginLoad(byte targetState, boolean autoAdvanceFlag) {
        // The call only records the target; the loop does the unload and load on its next frame,
        // as progress 0 selects the load branch.
        previousState = state;
        state = 3;
        nextState = targetState;
        autoAdvance = autoAdvanceFlag;
        progress = 0;
    }

    /** 切换到 nextState，并在加载状态下释放进度页。 */
    private static final void advanceState() {
        // The progress screen is released only when leaving states 3 and 4, and nextState goes
        // back to -1.
        if ((state == 3 || state == 4) && splash != null) {
            splash.hide();
            splash = null;
        }
        state = nextState;
        nextState = -1;
        // Clearing keys keeps the tap that ended state 4 from reaching the new scene as a tap.
        GameCanvas.resetKeys();
        System.gc();
    }

    protected final void keyPressed(int keyCode) {
        // Unknown key codes give bit 0 and action mask 0, so no keyDown entry changes.
        int keyBit = GameCanvas.keyCodeToBit(keyCode);
        synchronized (GameCanvas.class) {
            keysPressed |= keyBit;   // 累积到按下掩码
        }
        int index = MathUtil.log2(keyBit);          // 比特索引，用于查每键时间数组
        // In frames: presses on frames 40 and 46 store 6.
        keyIntervals[index] = frameCount - keyPressTimes[index];
        keyPressTimes[index] = frameCount;
        int keyActionMask = GameCanvas.toGameActionMask(keyBit);
        for (int i = 0; i < 19; ++i) {
            int n4 = 1 << i;
            if ((keyActionMask & n4) == 0) continue;
            keyDown[i] = true;
            keyHoldFrames[i] = 0L;
        }
        // The press that dismisses the prompt is cleared so the scene never sees it, and the
        // repaint removes the prompt at once.
        if (waitingForKey) {
            GameCanvas.resetKeys();
            waitingForKey = false;
            Main.canvas.repaint();
            Main.canvas.serviceRepaints();
        }
    }

    protected final void keyReleased(int keyCode) {
        int keyBit = GameCanvas.keyCodeToBit(keyCode);
        synchronized (GameCanvas.class) {
            // The bit stays in keysPressed until the loop applies keysReleased at the end of the
            // frame.
            keysReleased |= keyBit;
        }
        int keyActionMask = GameCanvas.toGameActionMask(keyBit);
        for (int i = 0; i < 19; ++i) {
            int n4 = 1 << i;
            if ((keyActionMask & n4) == 0) continue;
            keyDown[i] = false;
            keyHoldFrames[i] = 0L;
        }
    }

    /**
     * 指定按键是否按下。
     *
     * @param bit 按键位掩码
     */
    public static boolean isKeyHeld(int bit) {
        // bit may combine several key bits; the result is true if any of them is held.
        if ((keysPressed & bit) == 0) {
            return false;
        }
        return true;
    }

    /**
     * 指定按键是否在本帧新按下。
     *
     * @param bit 按键位掩码
     */
    public static boolean isKeyTapped(int bit) {
        if ((keysJustPressed & bit) == 0) {
            return false;
        }
        return true;
    }

    /**
     * 指定按键新按下或按住。
     *
     * @param bit 按键位掩码
     */
    public static boolean isKeyHeldOrTapped(int bit) {
        // True if any bit in the mask is either held or newly pressed this frame.
        if (((keysPressed | keysJustPressed) & bit) == 0) {
            return false;
        }
        return true;
    }

    /**
     * 本帧是否有任意键新按下。
     */
    public static boolean anyKeyTapped() {
        // State 4 uses this to leave the wait on any newly pressed key.
        if (keysJustPressed == 0) {
            return false;
        }
        return true;
    }

    /**
     * 清空按键掩码。
     */
    public static void resetKeys() {
        // keyDown and the hold and timing arrays are left as they are; a key still held counts
        // again only after a new keyPressed.
        keysPressed = 0;
        keysPrevious = 0;
        keysJustPressed = 0;
        keysReleased = 0;
    }

    /**
     * 按键位 → 按住状态使用的组合掩码，数字键与对应方向/功能键位合并。
     * 未知位返回 0。
     */
    private static int toGameActionMask(int keyBit) {
        // Paired keys share one mask. For example, bit 4 and bit 16384 both give 16388 (4|16384),
        // so either key sets keyDown[2] and keyDown[14]. The same pairing links 16 with 4096, 32
        // with 65536, 64 with 8192, and 256 with 32768.
        switch (keyBit) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 4:
                return 16388;
            case 8:
                return 8;
            case 16:
                return 4112;
            case 32:
                return 65568;
            case 64:
                return 8256;
            case 512:
                return 512;
            case 2048:
                return 2048;
            case 4096:
                return 4112;
            case 8192:
                return 8256;
            case 32768:
                return 33024;
            case 1024:
                return 1024;
            case 128:
                return 128;
            case 16384:
                return 16388;
            case 256:
                return 33024;
            case 65536:
                return 65568;
            case 131072:
                return 131072;
            case 262144:
                return 262144;
            default:
                return 0;
        }
    }

    /**
     * 平台键码 → 按键位。数字键、'*'、'#' 与负值的方向/功能键码各占一位，未知键码返回 0。
     */
    private static int keyCodeToBit(int keyCode) {
        // Codes 48 to 57 are the characters '0' to '9', giving bits 0 to 9. '#' and '*' take 1024
        // and 2048.
        switch (keyCode) {
            case 48:
                return 1;      // '0'
            case 49:
                return 2;      // '1'
            case 50:
                return 4;      // '2'
            case 51:
                return 8;      // '3'
            case 52:
                return 16;     // '4'
            case 53:
                return 32;     // '5'
            case 54:
                return 64;     // '6'
            case 55:
                return 128;    // '7'
            case 56:
                return 256;    // '8'
            case 57:
                return 512;    // '9'
            case 42:
                return 2048;   // '*'
            case 35:
                return 1024;   // '#'
            // The negative codes take bits 12 to 18, in the order listed below.
            case -1:
                return 16384;
            case -2:
                return 32768;
            case -6:
                return 131072;
            case -7:
                return 262144;
            case -4:
                return 8192;
            case -3:
                return 4096;
            case -5:
                return 65536;
            default:
                return 0;
        }
    }

}
