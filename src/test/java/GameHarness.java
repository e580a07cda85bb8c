import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts the real MIDlet in MicroEmulator without a window: its classes come through the
 * emulator's MIDletClassLoader and the record store lives in memory. Keys go to the game's
 * canvas; game state is read by reflection on the classes of that loader.
 */
public class GameHarness {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7, STAR = 42;

    /** The URLs the MIDlet handed to platformRequest. */
    public final List<String> requests = new ArrayList<>();
    private ClassLoader loader;
    private Object canvas;

    public static GameHarness start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        GameHarness h = new GameHarness();
        h.launch();
        return h;
    }

    /** Starts the MIDlet, says no to music and begins a new game in slot 0. */
    public static GameHarness play() throws Exception {
        GameHarness h = start();
        h.toMainMenu(false);
        h.newGame(0);
        return h;
    }

    private void launch() throws Exception {
        Field ctxField = Headless.class.getDeclaredField("context");
        ctxField.setAccessible(true);
        EmulatorContext real = (EmulatorContext) ctxField.get(new Headless());
        EmulatorContext context = (EmulatorContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{EmulatorContext.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        synchronized (requests) {
                            requests.add((String) args[0]);
                        }
                        return false;
                    }
                    return method.invoke(real, args);
                });
        Common emulator = new Common(context);
        emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "Main")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        loader = midlet.getClass().getClassLoader();
        waitFor("canvas", () -> get("Main", "canvas") != null, 10000);
        canvas = get("Main", "canvas");
    }

    public ClassLoader loader() {
        return loader;
    }

    /** Stops the game loop so that a later start in this JVM runs alone. */
    public void stop() throws Exception {
        set("GameCanvas", "running", false);
        Thread.sleep(200);
    }

    public Object get(String cls, String field) throws Exception {
        return field(cls, field).get(null);
    }

    public int getInt(String cls, String field) throws Exception {
        return ((Number) get(cls, field)).intValue();
    }

    public void set(String cls, String field, Object value) throws Exception {
        field(cls, field).set(null, value);
    }

    public Object call(String cls, String method, Object target, Object... args) throws Exception {
        for (Method m : Class.forName(cls, true, loader).getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(cls + "." + method);
    }

    public static Object read(Object target, String field) throws Exception {
        return instanceField(target, field).get(target);
    }

    public static void write(Object target, String field, Object value) throws Exception {
        instanceField(target, field).set(target, value);
    }

    private static Field instanceField(Object target, String field) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(field);
    }

    private Field field(String cls, String field) throws Exception {
        Field f = Class.forName(cls, true, loader).getDeclaredField(field);
        f.setAccessible(true);
        return f;
    }

    public Object scene() throws Exception {
        return get("GameCanvas", "currentScene");
    }

    public void press(int key) throws Exception {
        call("GameCanvas", "keyPressed", canvas, key);
    }

    public void release(int key) throws Exception {
        call("GameCanvas", "keyReleased", canvas, key);
    }

    /** A short press: held for two frames, then a pause. */
    public void tap(int key) throws Exception {
        press(key);
        Thread.sleep(150);
        release(key);
        Thread.sleep(150);
    }

    public void hold(int key, long millis) throws Exception {
        press(key);
        Thread.sleep(millis);
        release(key);
        Thread.sleep(150);
    }

    public static void waitFor(String what, Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public void waitState(int state) throws Exception {
        waitFor("game state " + state, () -> getInt("GameCanvas", "state") == state, 20000);
    }

    /** Boots, answers the music prompt (FIRE = yes, RSK = no) and waits for the main menu. */
    public void toMainMenu(boolean music) throws Exception {
        waitFor("music prompt", () -> getInt("GameCanvas", "state") == 5
                && ((Number) read(scene(), "subState")).intValue() == 1, 20000);
        tap(music ? FIRE : RSK);
        waitState(7);
        waitFor("main menu screen", () -> menuScreen() == 31 || menuScreen() == 30, 10000);
        if (menuScreen() == 31) {
            Thread.sleep(300);
            tap(FIRE);
            waitFor("menu 30", () -> menuScreen() == 30, 5000);
        }
    }

    /** The main menu, or the system menu embedded in play, the character menu or the map. */
    public Object mainScreen() throws Exception {
        Object s = scene();
        if (s == null || s.getClass().getName().equals("MainScreen")) return s;
        if (!s.getClass().getName().equals("GameScreen")) return null;
        Object m = read(s, "subStateEnd");
        if (m == null && read(s, "characterMenu") != null) m = read(read(s, "characterMenu"), "mainScreen");
        if (m == null && read(s, "subStateLoad") != null) m = read(read(s, "subStateLoad"), "transportPanel");
        return m;
    }

    /** The highlighted row of the main screen's menu. */
    public int menuRow() throws Exception {
        return ((Number) read(read(mainScreen(), "menu"), "selectedRow")).intValue();
    }

    public void pointTo(int row) throws Exception {
        while (menuRow() != row) {
            tap(menuRow() < row ? DOWN : UP);
        }
    }

    /** Moves the main menu's pointer to a row and opens it, waiting for the screen it names. */
    public void openMenuEntry(int row, int screen) throws Exception {
        pointTo(row);
        tap(FIRE);
        waitFor("screen " + screen, () -> menuScreen() == screen, 5000);
        Thread.sleep(200);
    }

    /** From the main menu: New game in an empty slot, skip the intro, wait for play. */
    public void newGame(int slot) throws Exception {
        openMenuEntry(0, 11);
        while (menuRow() != slot) tap(DOWN);
        tap(FIRE);
        skipIntro();
    }

    public void skipIntro() throws Exception {
        waitState(9);
        Thread.sleep(300);
        tap(RSK);
        enterPlay();
    }

    /** Waits through the loading page, presses a key at "press any key" and waits for play. */
    public void enterPlay() throws Exception {
        waitFor("press any key", () -> getInt("GameCanvas", "state") == 4, 20000);
        tap(FIRE);
        waitState(8);
        waitFor("play", () -> ((Number) read(scene(), "currentState")).intValue() == 1, 5000);
    }

    public Object player() throws Exception {
        return get("SceneManager", "player");
    }

    public int playerInt(String field) throws Exception {
        return ((Number) read(player(), field)).intValue();
    }

    /** Waits until the player stands on the ground again (modes 0 idle or 1 walk). */
    public void waitLanded() throws Exception {
        waitFor("landing", () -> {
            int m = playerInt("mode");
            return m == 0 || m == 1;
        }, 5000);
    }

    /** Walks until the player's x passes the target (holding the arrow key). */
    public void walkTo(int x) throws Exception {
        int key = playerInt("posX") < x ? RIGHT : LEFT;
        press(key);
        try {
            waitFor("x " + x, () -> key == RIGHT ? playerInt("posX") >= x : playerInt("posX") <= x, 10000);
        } finally {
            release(key);
        }
        Thread.sleep(150);
        waitLanded();
    }

    /** Holds a direction until the area edge loads the neighbouring area, then waits for play. */
    public void crossEdge(int key) throws Exception {
        press(key);
        try {
            waitFor("area load", () -> getInt("GameCanvas", "state") != 8, 15000);
        } finally {
            release(key);
        }
        waitFor("play", () -> getInt("GameCanvas", "state") == 8 && playState() == 1 && player() != null, 15000);
        Thread.sleep(300);
    }

    /** Marks a skill (group 1 slot) as learned, as buying it in the character menu does. */
    public void learnSkill(int slot) throws Exception {
        write(prop(1, slot), "looping", true);
    }

    /** The scene object of a kind (type) nearest to an x position. */
    public Object object(int kind, int x) throws Exception {
        Object best = null;
        for (Object o : (Object[]) get("SceneManager", "sceneObjects")) {
            if (o != null && ((Number) read(o, "kind")).intValue() == kind && (best == null
                    || Math.abs(((Number) read(o, "posX")).intValue() - x)
                    < Math.abs(((Number) read(best, "posX")).intValue() - x))) {
                best = o;
            }
        }
        return best;
    }

    public static int intOf(Object target, String field) throws Exception {
        return ((Number) read(target, field)).intValue();
    }

    /** The lines the HUD message box shows now. */
    public List<String> messages() throws Exception {
        Object box = get("MessageBox", "Instance");
        List<String> out = new ArrayList<>();
        if (box == null) return out;
        Object list = read(box, "messages");
        int n = (Integer) call("ObjectList", "size", list);
        for (int i = 0; i < n; i++) out.add((String) call("ObjectList", "get", list, i));
        return out;
    }

    public String string(int id) throws Exception {
        return (String) call("PixelText", "getString", null, id);
    }

    public void waitMessage(int id) throws Exception {
        String text = string(id);
        waitFor("message " + text, () -> messages().contains(text), 5000);
    }

    /** GameScreen's sub state: 1 play, 2 character menu, 3 map, 4 system menu. */
    public int playState() throws Exception {
        Object s = scene();
        return s != null && s.getClass().getName().equals("GameScreen") ? intOf(s, "currentState") : -1;
    }

    /** The open GameScreen dialog, or 100 when none is open. */
    public int dialog() throws Exception {
        return intOf(scene(), "transitionProgress");
    }

    public void waitDialog(int id) throws Exception {
        waitFor("dialog " + id, () -> playState() >= 0 && dialog() == id, 10000);
        Thread.sleep(200);
    }

    /** Stands idle on the save statue, saves, and closes the "saved" dialog. */
    public void saveAtStatue() throws Exception {
        walkTo(88);
        tap(UP);
        waitDialog(113);
        tap(FIRE);
        waitDialog(106);
        tap(FIRE);
        waitDialog(100);
    }

    /** From play: the system menu's "To title", confirmed, back to the main menu. */
    public void quitToTitle() throws Exception {
        tap(LSK);
        waitFor("system menu", () -> playState() == 4 && menuScreen() == 30, 5000);
        openMenuEntry(4, 24);
        tap(RSK);
        waitState(7);
        waitFor("main menu", () -> menuScreen() == 30, 10000);
    }

    /** The character menu (CharacterMenuScreen), open while play is in sub state 2. */
    public Object charMenu() throws Exception {
        return playState() == 2 ? read(scene(), "characterMenu") : null;
    }

    /** The character menu's page once no switch is pending: 10 overview, 0-5 item pages, 12 stats. */
    public int charPage() throws Exception {
        Object m = charMenu();
        return m == null || intOf(m, "nextState") != -1 ? -1 : intOf(m, "currentState");
    }

    /** The character menu's open dialog, 100 when none. */
    public int charDialog() throws Exception {
        Object m = charMenu();
        return m == null ? -1 : intOf(m, "dialogState");
    }

    public void waitCharDialog(int id) throws Exception {
        waitFor("dialog " + id, () -> charDialog() == id, 5000);
        Thread.sleep(200);
    }

    /** From play or a page: RSK opens the overview, the arrows pick the page's cell and FIRE opens it. */
    public void openCharPage(int page) throws Exception {
        if (charPage() != 10) {
            tap(RSK);
            waitFor("overview", () -> charPage() == 10, 5000);
        }
        Thread.sleep(200);
        int index = java.util.Arrays.asList(5, 4, 3, 0, 1, 12, 11).indexOf(page);
        Object grid = read(charMenu(), "mainLayout");
        while (intOf(grid, "selectedRow") != index / 4) tap(intOf(grid, "selectedRow") < index / 4 ? DOWN : UP);
        while (intOf(grid, "selectedColumn") != index % 4) tap(intOf(grid, "selectedColumn") < index % 4 ? RIGHT : LEFT);
        tap(FIRE);
        waitFor("page " + page, () -> charPage() == page, 5000);
        Thread.sleep(200);
    }

    /** On an item page: moves the list's highlight to a row. */
    public void pickRow(int row) throws Exception {
        Object list = read(charMenu(), "mainLayout");
        while (intOf(list, "selectedRow") != row) tap(intOf(list, "selectedRow") < row ? DOWN : UP);
    }

    /** On an item page: the action ids the popup offers for the highlighted item. */
    public List<Integer> actions() throws Exception {
        Object popup = read(charMenu(), "popupLayout");
        Object[][] cells = (Object[][]) read(popup, "cells");
        List<Integer> ids = new ArrayList<>();
        for (Object[] row : cells) for (Object c : row) if (c != null) ids.add(intOf(c, "layer"));
        return ids;
    }

    /** On an item page: highlights a popup action and fires it. */
    public void act(int action) throws Exception {
        tap(RIGHT);
        Object popup = read(charMenu(), "popupLayout");
        int index = actions().indexOf(action);
        if (index < 0) throw new AssertionError("action " + action + " not offered: " + actions());
        int cols = intOf(popup, "columnCount");
        while (intOf(popup, "selectedColumn") != index % cols) tap(intOf(popup, "selectedColumn") < index % cols ? RIGHT : LEFT);
        tap(FIRE);
    }

    public Object prop(int group, int slot) throws Exception {
        return ((Object[]) get("GameData", "props"))[((int[]) get("GameData", "propOffsets"))[group] + slot];
    }

    public boolean slotInUse(int slot) throws Exception {
        return (Boolean) call("SaveArchive", "loadUse", null, slot);
    }

    public int menuScreen() throws Exception {
        Object s = mainScreen();
        return s != null && ((Number) read(s, "nextScreen")).intValue() == -1
                ? ((Number) read(s, "currentScreen")).intValue() : -1;
    }
}
