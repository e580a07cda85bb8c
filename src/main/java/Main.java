/*
 * Runs the game as a MIDlet: startApp builds one GameCanvas, shows it and runs it on its own
 * thread, destroyApp clears the display and shuts the canvas down, and exitApp goes through
 * destroyApp(true) before dropping the static instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 游戏入口 MIDlet。
 */
public class Main extends MIDlet {

    public static Main   instance;
    public static GameCanvas canvas;
    /** 每次构造 MIDlet 时递增的计数器 */
    private static long buildCounter = 1161981756646125696L;

    public Main() {
        instance = this;
        canvas   = null;
        buildCounter++;
    }

    protected void startApp() {
        // Guards against a second canvas and thread when startApp runs again, such as after a
        // pause.
        if (canvas == null) {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }
    protected void pauseApp() {
        notifyPaused();
    }
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
        // The canvas is shut down and dropped so a later startApp builds a fresh one.
        if (canvas != null) {
            canvas.shutdown();
            canvas = null;
        }
    }

    /**
     * 主动退出应用：调用 destroyApp 并清除实例引用。
     */
    public final void exitApp() {
        try {
            destroyApp(true);
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
        instance = null;
    }
}
