/*
 * Runs the front-end menus as a state machine keyed by byte screen codes. load() fetches images
 * and strings, fills the menu id list and queues the first screen. Each update() first consumes a
 * pending nextScreen code: below 100 it releases the current CLayout and builds the one for the
 * new screen, above 100 it opens a ConfirmDialog popup over the current screen. It then routes
 * input to the popup or to the current screen. paint() draws the current screen and, while
 * transitionState is not 100, the popup on top. setNextState() and restore() change screens only
 * by setting nextScreen, so every change takes effect on the following update().
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainScreen
        implements Scene {

    /**
     * Static, so it survives new instances. load() starts on screen 31 while it is true, and
     * screen 31 clears it on the first key tap.
     */
    private static boolean firstVisit = true;
    private Image background = null;
    private Image dimmedBackground = null;
    private byte[] menuItemIds = null;
    /**
     * Set by load() to the number of ids written into menuItemIds: 5 in embedded mode, 7
     * otherwise. Screen 30 builds exactly this many rows.
     */
    private static byte itemCount = 0;
    private int selectedIndex = 0;
    /**
     * -1 means no screen yet. The first update() therefore releases nothing, because -1 matches no
     * case in the release switch.
     */
    private byte currentScreen = -1;
    /**
     * Recorded at every swap so that restore() can go back one step.
     */
    private byte previousScreen = -1;
    /**
     * -1 means no change is pending. Values below 100 switch screens, values above 100 open a
     * popup, and exactly 100 closes the popup.
     */
    private byte nextScreen = -1;
    /**
     * 100 means no popup is open. Any other value is the popup code, and while it holds, update()
     * and paint() hand control to popup.
     */
    private byte transitionState = 0;
    private int levelIndex = 0;
    private CLayout menu = null;
    private int[] menuColors = null;
    private Image[][] frameImages = null;
    private Image[] arrowUpImages = null;
    private Image[] arrowDownImages = null;
    private Image[] selectorImages = null;
    private Image titleImage = null;
    private boolean isEmbedded = false;
    private Scene listener = null;
    private ConfirmDialog popup = null;
    /**
     * Picks which of the two prompts screen 17 builds. It moves from 0 to 1 when the first prompt
     * is answered with -2.
     */
    private int subState = 0;
    private Image lastImage = null;

    public MainScreen() {
        this.isEmbedded = false;
    }

    /**
     * Embedded mode skips the background and title and adds a way back to listener from menu 30
     * and from item 23.
     */
    public MainScreen(boolean embedded, Scene listener) {
        this.isEmbedded = true;
        this.listener = listener;
    }

    @Override
    public final void load() {
        GameCanvas.setProgress(5);
        if (isEmbedded) {
            this.background = null;
        } else {
            // Loaded only in standalone mode. In embedded mode drawBackground() falls back to a
            // black fill, because dimmedBackground stays null.
            this.background = ImageLoader.loadImage("mainmenu_bg");
            GameCanvas.setProgress(10);
            // Dimmed copy of the background that drawBackground() shows behind every submenu.
            dimmedBackground = UiAssets.tintImage(this.background, 0, 128);
            GameCanvas.setProgress(20);
            this.titleImage = ImageLoader.loadImage("title");
            GameCanvas.setProgress(30);
        }
        this.selectorImages = new Image[3];
        this.selectorImages[0] = ImageLoader.loadImage("arrow_2");
        this.selectorImages[1] = ImageLoader.loadImage("arrow_2_p");
        // The third selector entry is left empty; the array is handed whole to setImageCell() in
        // menus 14 and 30.
        this.selectorImages[2] = null;
        this.arrowUpImages = new Image[2];
        this.arrowUpImages[0] = ImageLoader.loadImage("arrow_u");
        this.arrowUpImages[1] = ImageLoader.loadImage("arrow_u_p");
        this.arrowDownImages = new Image[2];
        this.arrowDownImages[0] = ImageLoader.loadImage("arrow_d");
        this.arrowDownImages[1] = ImageLoader.loadImage("arrow_d_p");

        GameCanvas.setProgress(60);
        PixelText.loadStrings(3);
        // Each id is both a PixelText string index for the row label and the row's id. Menu 30
        // turns a positive handleInput() result straight into the next screen code, so these ids
        // must match the case labels in update().
        this.menuItemIds = new byte[20];
        int i = 0;
        if (this.isEmbedded) {
            this.menuItemIds[i++] = 23;
            this.menuItemIds[i++] = 12;
            this.menuItemIds[i++] = 14;
            this.menuItemIds[i++] = 15;
            this.menuItemIds[i++] = 24;
        } else {
            this.menuItemIds[i++] = 11;
            this.menuItemIds[i++] = 12;
            this.menuItemIds[i++] = 20;
            this.menuItemIds[i++] = 14;
            this.menuItemIds[i++] = 15;
            this.menuItemIds[i++] = 16;
            this.menuItemIds[i++] = 17;
        }
        new StringBuffer().append("[error]:菜单选项个数越界, s_itemCount = ").append(i).append("!").toString();
        // The cast is safe here because at most 7 entries are ever written.
        itemCount = (byte) i;
        GameCanvas.setProgress(70);
        this.selectedIndex = 0;
        // A first visit shows the tap-to-start screen 31 before menu 30.
        if (firstVisit) {
            nextScreen = 31;
        } else {
            nextScreen = 30;
        }

        // Only standalone mode probes the save slots.
        if (!this.isEmbedded) {
            // Preselect the second entry when any save slot holds data
            boolean save = false;
            // getInstance() opens the store before every loadUse() probe. The loop stops at the
            // first slot that is in use.
            for (int j = 0; j < 3; j++) {
                SaveArchive.getInstance();
                if (save = SaveArchive.loadUse(j)) {
                    break;
                }
            }

            // Row 1 is preselected when any slot is in use, and row 0 otherwise. Screen 30 then
            // restores this row through setSelected(selectedIndex).
            selectedIndex = save ? 1 : 0;

            SaveArchive.getInstance();
            SaveArchive.hasSavedRecord();

            GameCanvas.setProgress(100);
            return;
        }
    }

    @Override
    public final void unload() {
        this.background = null;
        this.dimmedBackground = null;
        this.titleImage = null;
        GraphicsUtil.clearImages(this.selectorImages);
        GraphicsUtil.clearImages(this.arrowUpImages);
        GraphicsUtil.clearImages(this.arrowDownImages);
        this.menuItemIds = null;
        PixelText.clearStrings(true, false);
        // menu can still be null if unload() runs before any update() has built a screen.
        if (this.menu != null) {
            this.menu.release();
            this.menu = null;
        }
        this.menuColors = null;
        if (this.popup != null) {
            this.popup.release();
            this.popup = null;
        }
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }

    /**
     * Takes effect on the next update(). The code uses the same ranges as nextScreen: below 100 a
     * screen, above 100 a popup, and 100 to close a popup.
     */
    public final void setNextState(byte screen) {
        this.nextScreen = screen;
    }

    @Override
    public final void update() {

        if (this.nextScreen != -1) {
            // Screen swap. An open popup is closed first, and then the old screen's layout is
            // released before the new one is built.
            if (this.nextScreen < 100) {
                if (this.popup != null) {
                    this.popup.release();
                    this.popup = null;
                }
                // Screens 20 and 23 build no layout, so they have no case here. Releasing them
                // would hit a null menu.
                switch (this.currentScreen) {
                    case 11:
                    case 12:
                    case 14:
                    case 15:
                    case 30:
                    case 32:
                        this.menu.release();
                        this.menu = null;
                        this.menuColors = null;
                        break;
                    case 24:
                    case 31:
                        this.menu.release();
                        this.menu = null;
                        break;
                    case 16:
                        this.menu.release();
                        this.menu = null;
                        this.menuColors = null;
                        break;
                    case 17:
                        this.lastImage = null;
                        this.menu.release();
                        this.menu = null;
                        break;
                }
                // Setting nextScreen to the current screen rebuilds it in place. Screen 17 relies
                // on this to switch from its first prompt to its second.
                this.previousScreen = this.currentScreen;
                this.currentScreen = this.nextScreen;
                // Runs after the old layout and images are dropped and before the new ones are
                // allocated.
                System.gc();
                switch (this.nextScreen) {
                    case 11:
                        PixelText.setPixelMode(true);
                        // Three colours shared by every row of this list.
                        this.menuColors = new int[]{1315599, 5393989, 9408399};
                        this.menu = new CLayout();
                        this.menu.initialize(3, 1, (byte) 1);
                        for (int i = 0; i < 3; i++) {
                            String label;
                            SaveArchive.getInstance();
                            // For an occupied slot, loadUse() is only a probe. loadLv() then
                            // fills GameData.score and lastTime for the label. The label shows
                            // score + 1.
                            if (SaveArchive.loadUse(i)) {
                                SaveArchive.getInstance();
                                SaveArchive.loadLv(i);
                                label = new StringBuffer().append(PixelText.getString(48)).append(GameData.score + 1).append("#r").append(PixelText.getString(10)).append(UiAssets.formatTime(GameData.lastTime)).toString();
                            } else {
                                label = PixelText.getString(47);
                            }
                            // The handler reads getSelectedItemId() back as a slot number for
                            // loadUse(), so each row's id is its slot index 0 to 2.
                            this.menu.setTextCell((byte) 1, i, 0, label, 16, 6, this.menuColors, null, 6, i);
                        }
                        this.menu.initTitleBar(1, (byte) 0);
                        this.menu.setTitle(0, PixelText.getString(46), 8, 8, -1, -1, 3);
                        this.menu.setImages(UiAssets.confirmImage, UiAssets.cancelImage, null, false);
                        this.menu.setButtons(this.arrowUpImages, this.arrowDownImages, 15);
                        this.menu.setFullScreen(this.isEmbedded);
                        this.menu.setBackgroundColor(1315599);
                        this.menu.computePreferredWidth(new int[]{240}, new int[]{240}, 212 - UiAssets.loadPanelHeight);
                        this.menu.setSelected(0);
                        break;
                    case 12:
                        buildLoadMenu();
                        break;
                    case 14:
                        buildSoundMenu();
                        break;
                    case 15:
                        buildTopicMenu();
                        break;
                    case 16:
                        PixelText.setPixelMode(false);
                        this.menu = new CLayout();
                        this.menu.initialize(1, 1, (byte) 0);
                        this.menu.setUniformCells(true);
                        this.menu.setTextCell((byte) 0, 0, 0, PixelText.getString(31), 16, 26, null, null, 3, -128);
                        this.menu.initTitleBar(1, (byte) 0);
                        this.menu.setTitle(0, PixelText.getString(16), 8, 8, -1, -1, 3);
                        this.menu.setImages(null, UiAssets.cancelImage, null, false);
                        this.menu.setButtons(this.arrowUpImages, this.arrowDownImages, 15);
                        this.menu.setFullScreen(this.isEmbedded);
                        this.menu.computePreferredWidth(new int[]{240}, new int[]{240}, 320 - UiAssets.loadPanelHeight);
                        break;
                    case 17:
                        // Loaded only for this screen and dropped again by the release switch when
                        // the screen is left.
                        this.lastImage = ImageLoader.loadImage("g_last", 0);
                        PixelText.setPixelMode(true);
                        this.menu = new CLayout();
                        this.menu.initialize(1, 1, (byte) 0);
                        // Prompt 0 offers the no and yes images. Prompt 1 offers confirm and quit,
                        // and its handler leaves the application.
                        switch (this.subState) {
                            case 0:
                                this.menu.setTextCell((byte) 0, 0, 0, PixelText.getString(28), 16, 26, null, null, 3, -128);
                                this.menu.setImages(UiAssets.noAltImage, UiAssets.yesAltImage, null, false);
                                break;
                            case 1:
                                this.menu.setTextCell((byte) 0, 0, 0, PixelText.getString(29), 16, 26, null, null, 3, -128);
                                this.menu.setImages(UiAssets.confirmTextImage, UiAssets.quitImage, null, false);
                                break;
                        }
                        this.menu.setFullScreen(false);
                        this.menu.computePreferredWidth(new int[]{240}, null, 320);
                        break;
                    case 24:
                        PixelText.setPixelMode(true);
                        this.menu = new CLayout();
                        this.menu.initialize(1, 1, (byte) 0);
                        // The final -3 appears to be the value handleInput() reports for this
                        // cell, and the handler for screen 24 treats -3 the same as -1.
                        this.menu.setTextCell((byte) 0, 0, 0, PixelText.getString(30), 16, 26, null, null, 17, -3);
                        this.menu.setImages(UiAssets.cancelImage, UiAssets.confirmImage, null, false);
                        this.menu.setFullScreen(true);
                        this.menu.computePreferredWidth(new int[]{240}, null, 320 - UiAssets.getConfirmHeight() - UiAssets.getFrameHeight(0));
                        break;
                    case 30:
                        PixelText.setPixelMode(true);
                        this.menuColors = null;
                        this.menuColors = new int[]{1315599, 5393989, 9408399};
                        this.menu = new CLayout();
                        if (this.isEmbedded) {
                            // The embedded menu has two columns per row: the selector images, and
                            // then the label.
                            this.menu.initialize(itemCount, 2, (byte) 1);
                            for (int i = 0; i < itemCount; i++) {
                                this.menu.setImageCell((byte) 1, i, 0, this.selectorImages, 16, 6, this.menuColors, null, 6, this.menuItemIds[i]);
                                this.menu.setTextCell((byte) 1, i, 1, PixelText.getString(this.menuItemIds[i]), 16, 6, this.menuColors, null, 6, this.menuItemIds[i]);
                            }
                            this.menu.initTitleBar(1, (byte) 1);
                            this.menu.setTitle(0, PixelText.getString(0), 8, 8, 7803136, 13378065, 17);
                            this.menu.setButtons(this.arrowUpImages, this.arrowDownImages, 15);
                            this.menu.setFullScreen(this.isEmbedded);
                            this.menu.setBackgroundColor(1315599);
                            this.menu.computePreferredWidth(new int[]{240, 240}, new int[]{240}, 320 - UiAssets.getFrameHeight(0));
                        } else {
                            this.menu.initialize(itemCount, 1, (byte) 1);
                            for (int i = 0; i < itemCount; i++) {
                                this.menu.setTextCell((byte) 1, i, 0, PixelText.getString(this.menuItemIds[i]), 16, 6, null, null, 6, this.menuItemIds[i]);
                            }
                            this.menu.setButtons(this.arrowUpImages, this.arrowDownImages, 15);
                            this.menu.setFullScreen(this.isEmbedded);
                            this.menu.computePreferredWidth(new int[]{240}, new int[]{240}, 160 - UiAssets.getFrameHeight(0));
                        }
                        // Highlights the row last picked here, which the case 30 handler saves
                        // before leaving, or the row that load() preselected.
                        this.menu.setSelected(this.selectedIndex);
                        break;
                    case 31:
                        PixelText.setPixelMode(true);
                        this.menu = new CLayout();
                        this.menu.initialize(1, 1, (byte) 0);
                        this.menu.setTextCell((byte) 0, 0, 0, PixelText.getString(26), 16, 26, null, null, 3, -128);
                        this.menu.setFullScreen(false);
                        this.menu.computePreferredWidth(new int[]{240}, null, 320);
                        break;
                    case 32:
                        PixelText.setPixelMode(false);
                        this.menu = new CLayout();
                        this.menu.initialize(1, 1, (byte) 0);
                        this.menu.setUniformCells(true);
                        this.menu.setTextCell((byte) 0, 0, 0, PixelText.getString(37 + this.levelIndex), 16, 26, null, null, 3, -128);
                        this.menu.initTitleBar(1, (byte) 0);
                        this.menu.setTitle(0, new StringBuffer().append("#b").append(PixelText.getString(32 + this.levelIndex)).toString(), 8, 8, -1, -1, 3);
                        this.menu.setImages(null, UiAssets.cancelImage, null, false);
                        this.menu.setButtons(this.arrowUpImages, this.arrowDownImages, 15);
                        this.menu.setFullScreen(this.isEmbedded);
                        this.menu.computePreferredWidth(new int[]{240}, new int[]{240}, 320 - UiAssets.loadPanelHeight);
                }
                this.transitionState = 100;
            } else if (this.nextScreen > 100) {
                if (this.popup != null) {
                    this.popup.release();
                    this.popup = null;
                }
                System.gc();
                // Until a later code of 100 or below arrives, update() and paint() treat the popup
                // as the active layer.
                this.transitionState = this.nextScreen;
                switch (this.nextScreen) {
                    case 116:
                        // Opened from screen 12 when the chosen slot is empty.
                        this.popup = new ConfirmDialog(-1, 49, false, false, createSubScreen(116, true));
                        break;
                    case 117:
                        // Opened from screen 11 when the chosen slot is already in use. The two
                        // actions come from createSubScreen(117, ...).
                        this.popup = new ConfirmDialog(50, false, createSubScreen(117, true), createSubScreen(117, false));
                }
            } else {
                // Exactly 100 closes the popup and returns to the current screen without
                // rebuilding its layout.
                this.transitionState = 100;
                if (this.popup != null) {
                    this.popup.release();
                    this.popup = null;
                }
            }
            // Marks the change as handled. Key state is reset before the new screen reads any
            // input.
            this.nextScreen = -1;
            GameCanvas.resetKeys();
        }
        // While a popup is open, the menu underneath receives no input.
        if (this.transitionState != 100) {
            this.popup.update();
            return;
        }
        // handleInput() results: a value 0 or above means an entry was picked. -1 and -2 come
        // from the two soft keys, and in the list menus -2 goes back to menu 30.
        switch (this.currentScreen) {
            case 11:
                int i;
                // A row index 0 to 2 means a row was picked directly, and -1 is the soft key that
                // confirms the highlighted row. In both cases the slot comes from
                // getSelectedItemId(), not from i.
                if (((i = this.menu.handleInput()) >= 0 && i < 3) || i == -1) {
                    i = this.menu.getSelectedItemId();
                    SaveArchive.getInstance();
                    // An occupied slot asks for confirmation through popup 117 instead of starting
                    // right away.
                    if (SaveArchive.loadUse(i)) {
                        this.nextScreen = 117;
                        return;
                    }
                    // Empty slot: the level and flags for that slot are set, and then loading
                    // begins with code 9.
                    GameData.applyLevel(i);
                    GameData.loadFlags(i);
                    GameCanvas.beginLoad((byte) 9, false);
                    return;
                }
                if (i == -2) {
                    this.nextScreen = 30;
                }
                return;
            case 12:
                if (((i = this.menu.handleInput()) >= 0 && i < 3) || i == -1) {
                    SaveArchive.getInstance();
                    // Only an occupied slot can be loaded. Its flags are read and loading begins
                    // with code 8. An empty slot opens popup 116 instead.
                    if (SaveArchive.loadUse(this.menu.getSelectedItemId())) {
                        GameData.loadFlags(this.menu.getSelectedItemId());
                        GameCanvas.beginLoad((byte) 8, true);
                        return;
                    }
                    this.nextScreen = 116;
                    return;
                }
                if (i == -2) {
                    this.nextScreen = 30;
                    return;
                }
                return;
            case 14:
                switch (i = this.menu.handleInput()) {
                    case -2:
                        this.nextScreen = 30;
                        return;
                    case -1:
                        // The soft key acts on the highlighted row, whose ids 0 and 1 come from
                        // buildSoundMenu(). Every outcome returns to menu 30.
                        switch (i = this.menu.getSelectedItemId()) {
                            case 0:
                                SoundPlayer.play(0);
                                this.nextScreen = 30;
                                return;
                            case 1:
                                SoundPlayer.stop();
                                this.nextScreen = 30;
                                return;
                            default:
                                this.nextScreen = 30;
                                return;
                        }
                    case 0:
                        SoundPlayer.play(0);
                        this.nextScreen = 30;
                        return;
                    case 1:
                        SoundPlayer.stop();
                        this.nextScreen = 30;
                        return;
                }
                return;
            case 15:
                if ((i = this.menu.handleInput()) >= 0) {
                    // The picked row becomes levelIndex. For example, row 2 makes screen 32 show
                    // body string 39 under title string 34, and string 34 is also that row's label
                    // in buildTopicMenu().
                    this.levelIndex = i;
                    this.nextScreen = 32;
                    return;
                }
                switch (i) {
                    case -2:
                        this.nextScreen = 30;
                        return;
                    case -1:
                        // The soft key opens screen 32 with the levelIndex already stored, which
                        // buildTopicMenu() also used as the highlighted row.
                        this.nextScreen = 32;
                        return;
                }
                return;
            case 16:
                if ((i = this.menu.handleInput()) == -2) {
                    this.nextScreen = 30;
                }
                return;
            case 17:
                i = this.menu.handleInput();
                switch (this.subState) {
                    case 0:
                        // At prompt 0, a tap on key mask 65568 or a -1 result goes back to menu
                        // 30. A -2 result moves on to prompt 1 by rebuilding screen 17.
                        if (!GameCanvas.isKeyTapped(65568) && i != -1) {
                            if (i == -2) {
                                this.subState++;
                                this.nextScreen = 17;
                            }
                            return;
                        }
                        this.nextScreen = 30;
                        return;
                    case 1:
                        // At prompt 1, -2 only clears GameCanvas.running. A key tap or -1 first
                        // requests the QuitURL entry and then exits. A failed request is ignored
                        // so that exitApp() still runs.
                        if (!GameCanvas.isKeyTapped(65568) && i != -1) {
                            if (i == -2) {
                                GameCanvas.running = false;
                            }
                        } else {
                            String quitUrl = ImageLoader.lookupEntry("QuitURL");
                            try {
                                Main.instance.platformRequest(quitUrl);
                            } catch (Exception e) {
                            }
                            Main.instance.exitApp();
                        }
                        return;
                }
                return;
            case 20:
                String moreUrl = ImageLoader.lookupEntry("MoreURL");
                try {
                    // nextScreen is set before the request so that menu 30 returns even if
                    // platformRequest throws.
                    this.nextScreen = 30;
                    Main.instance.platformRequest(moreUrl);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 23:
                // Embedded mode only. This item hands control back to the scene that owns this
                // menu.
                this.listener.restore();
                return;
            case 24:
                switch (i = this.menu.handleInput()) {
                    // -3 and -1 cancel back to menu 30. -2 starts loading with code 7.
                    case -3:
                    case -1:
                        this.nextScreen = 30;
                        return;
                    case -2:
                        GameCanvas.beginLoad((byte) 7, false);
                        return;
                }
                return;
            case 30:
                // Only ids above 0 count as a pick. The row is saved so the menu reopens on it,
                // and the id itself becomes the next screen code.
                if ((i = this.menu.handleInput()) > 0) {
                    this.selectedIndex = this.menu.getSelectedRow();
                    this.nextScreen = (byte) i;
                }
                // Key mask 131072 leaves the embedded menu without choosing an entry.
                if (this.isEmbedded && GameCanvas.isKeyTapped(131072)) {
                    this.listener.restore();
                    return;
                }
                return;
            case 31:
                if (GameCanvas.anyKeyTapped()) {
                    // The splash is shown only once for the lifetime of the class, because
                    // firstVisit is static.
                    firstVisit = false;
                    this.nextScreen = 30;
                }
                return;
            case 32:
                if ((i = this.menu.handleInput()) == -2) {
                    // Goes back to the topic list, which reselects levelIndex.
                    this.nextScreen = 15;
                }
                return;
        }
    }

    @Override
    public final void paint(Graphics g) {
        // Nothing is drawn in a frame where a change is pending. The layout for the new screen
        // does not exist until the next update().
        if (this.nextScreen != -1) {
            return;
        }
        switch (this.currentScreen) {
            case 11:
                PixelText.setPixelMode(true);
                drawBackground(g);
                int w = this.menu.getWidth();
                int h = this.menu.getHeight();
                // Centres horizontally on the 240-pixel screen. For example, a menu 200 wide gives
                // offsetX (240-200)>>1 = 20.
                int offsetX = (240 - w) >> 1;
                // The top edge is the midpoint of the content top, but no higher than the load
                // panel height, and the remaining height. For example, with contentTop 40,
                // loadPanelHeight 30 and remaining height 200, the result is (40+200)>>1 = 120.
                int offsetY = (Math.max(this.menu.getContentTop(), UiAssets.loadPanelHeight) + this.menu.getRemainingHeight()) >> 1;
                this.menu.paint(g, offsetX, offsetY);
                // The frame is drawn after the menu so that it lies over the menu's edges.
                UiAssets.drawFrame(g, offsetX, offsetY, w, h, 0, true);
                break;
            case 12:
                PixelText.setPixelMode(true);
                drawBackground(g);
                w = this.menu.getWidth();
                h = this.menu.getHeight();
                offsetX = (240 - w) >> 1;
                offsetY = (Math.max(this.menu.getContentTop(), UiAssets.loadPanelHeight) + this.menu.getRemainingHeight()) >> 1;
                this.menu.paint(g, offsetX, offsetY);
                UiAssets.drawFrame(g, offsetX, offsetY, w, h, 0, true);
                break;
            case 14:
                PixelText.setPixelMode(true);
                drawBackground(g);
                w = this.menu.getWidth();
                h = this.menu.getHeight();
                offsetX = (240 - w) >> 1;
                offsetY = (Math.max(this.menu.getContentTop(), UiAssets.loadPanelHeight) + this.menu.getRemainingHeight()) >> 1;
                this.menu.paint(g, offsetX, offsetY);
                UiAssets.drawFrame(g, offsetX, offsetY, w, h, 0, true);
                break;
            case 15:
                PixelText.setPixelMode(true);
                drawBackground(g);
                w = this.menu.getWidth();
                h = this.menu.getHeight();
                offsetX = (240 - w) >> 1;
                offsetY = (Math.max(this.menu.getContentTop(), UiAssets.loadPanelHeight) + this.menu.getRemainingHeight()) >> 1;
                this.menu.paint(g, offsetX, offsetY);
                UiAssets.drawFrame(g, offsetX, offsetY, w, h, 0, true);
                break;
            case 16:
                PixelText.setPixelMode(false);
                drawBackground(g);
                w = this.menu.getWidth();
                offsetY = (Math.max(this.menu.getContentTop(), UiAssets.loadPanelHeight) + this.menu.getRemainingHeight()) >> 1;
                this.menu.paint(g, (240 - w) >> 1, offsetY);
                break;
            case 17:
                // Clears the whole 240×320 screen to black before the exit prompt and its image.
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                PixelText.setPixelMode(true);
                GraphicsUtil.drawImage(g, this.lastImage, 0, 120, 160, 3);
                offsetX = (240 - this.menu.getWidth()) >> 1;
                offsetY = (this.menu.getContentTop() + this.menu.getRemainingHeight()) >> 1;
                this.menu.paint(g, offsetX, offsetY);
                break;
            case 24:
                PixelText.setPixelMode(true);
                w = this.menu.getWidth();
                h = this.menu.getHeight();
                offsetX = (240 - w) >> 1;
                offsetY = (this.menu.getContentTop() + this.menu.getRemainingHeight()) >> 1;
                // Unlike the list screens, the frame is drawn first here and the menu is painted
                // inside it.
                UiAssets.drawFrame(g, offsetX, offsetY, w, h, 0, true);
                this.menu.paint(g, offsetX, offsetY);
                break;
            case 30:
                PixelText.setPixelMode(true);
                if (!this.isEmbedded) {
                    // Anchor 20 is TOP|LEFT, so the background is centred by its own size. Anchor
                    // 17 (TOP|HCENTER) centres the title on x = 120.
                    g.drawImage(this.background, (240 - this.background.getWidth()) >> 1, (320 - this.background.getHeight()) >> 1, 20);
                    g.drawImage(this.titleImage, 120, 64, 17);
                }
                w = this.menu.getWidth();
                h = this.menu.getHeight();
                offsetX = (240 - w) >> 1;
                if (this.isEmbedded) {
                    offsetY = (this.menu.getContentTop() + this.menu.getRemainingHeight()) >> 1;
                } else {
                    // Standalone mode measures from y = 160 instead of the content top, which
                    // keeps the menu in the lower half below the title.
                    offsetY = (160 + this.menu.getRemainingHeight()) >> 1;
                }
                this.menu.paint(g, offsetX, offsetY);
                if (this.isEmbedded) {
                    UiAssets.drawFrame(g, offsetX, offsetY, w, h, 0, true);
                    break;
                }
                int index = this.menu.getSelectedRow();
                // The pressed selector image is drawn 8 pixels left of the menu and centred on the
                // selected row. For example, with row y 30, row height 20 and image height 12, y =
                // offsetY + 30 + 4.
                g.drawImage(this.selectorImages[1], offsetX - this.selectorImages[1].getWidth() - 8,
                        offsetY + this.menu.getRowY(index, 0) + (this.menu.getRowHeight(index, 0) - this.selectorImages[1].getHeight()) / 2,
                        20);
                break;
            case 31:
                PixelText.setPixelMode(true);
                g.drawImage(this.background, (240 - this.background.getWidth()) >> 1, (320 - this.background.getHeight()) >> 1, 20);
                // Bit 3 of the frame counter flips every 8 frames, so the prompt blinks: 8 frames
                // on and 8 frames off.
                if ((GameCanvas.frameCount & 8L) != 0L) {
                    // Places the prompt at two thirds of the free height. For example, with a menu
                    // height of 30, ((320-30)/3)<<1 = 96*2 = 192.
                    this.menu.paint(g, (240 - this.menu.getWidth()) >> 1, (((320 - this.menu.getHeight()) / 3) << 1));
                }
                break;
            case 32:
                PixelText.setPixelMode(false);
                drawBackground(g);
                w = this.menu.getWidth();
                offsetY = (Math.max(this.menu.getContentTop(), UiAssets.loadPanelHeight) + this.menu.getRemainingHeight()) >> 1;
                this.menu.paint(g, (240 - w) >> 1, offsetY);
        }
        // The popup is painted last so that it covers the screen beneath it.
        if (this.transitionState != 100) {
            this.popup.render(g);
        }
    }

    @Override
    public final void restore() {
        // Returns to the screen left at the last swap. A second call swaps back again, because the
        // return itself records the screen it leaves.
        this.nextScreen = this.previousScreen;
    }

    private void drawBackground(Graphics g) {
        // dimmedBackground is null in embedded mode, which gets a black fill instead. Otherwise
        // the dimmed copy is centred by the size of the original background.
        if (this.dimmedBackground == null) {
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        } else {
            g.drawImage(this.dimmedBackground, (240 - this.background.getWidth()) >> 1, (320 - this.background.getHeight()) >> 1, 20);
        }
        if (UiAssets.loadPanelImage != null) {
            UiAssets.drawLoadPanel(g, true);
        }
    }

    /**
     * Builds the same three-slot list as screen 11, with title string 45 in place of 46. Each
     * row's id is its slot index.
     */
    private void buildLoadMenu() {
        PixelText.setPixelMode(true);
        this.menuColors = new int[]{1315599, 5393989, 9408399};
        this.menu = new CLayout();
        this.menu.initialize(3, 1, (byte) 1);
        for (int i = 0; i < 3; i++) {
            String label;
            SaveArchive.getInstance();
            if (SaveArchive.loadUse(i)) {
                SaveArchive.getInstance();
                SaveArchive.loadLv(i);
                // An occupied slot shows string 48, then the stored score plus 1, then string 10
                // and the formatted time. For example, a stored score of 4 shows 5.
                label = new StringBuffer().append(PixelText.getString(48)).append(GameData.score + 1).append("#r").append(PixelText.getString(10)).append(UiAssets.formatTime(GameData.lastTime)).toString();
            } else {
                label = PixelText.getString(47);
            }
            this.menu.setTextCell((byte) 1, i, 0, label, 16, 6, this.menuColors, null, 6, i);
        }
        this.menu.initTitleBar(1, (byte) 0);
        this.menu.setTitle(0, PixelText.getString(45), 8, 8, -1, -1, 3);
        this.menu.setImages(UiAssets.confirmImage, UiAssets.cancelImage, null, false);
        this.menu.setButtons(this.arrowUpImages, this.arrowDownImages, 15);
        this.menu.setFullScreen(this.isEmbedded);
        this.menu.setBackgroundColor(1315599);
        this.menu.computePreferredWidth(new int[]{240}, new int[]{240}, 212 - UiAssets.loadPanelHeight);
        this.menu.setSelected(0);
    }

    /**
     * Two rows, each with a selector image and a label. Row 0 uses string 43 and row 1 uses string
     * 44. The row ids 0 and 1 are what the case 14 handler switches on.
     */
    private void buildSoundMenu() {
        PixelText.setPixelMode(true);
        this.menuColors = null;
        this.menuColors = new int[]{1315599, 5393989, 9408399};
        this.menu = new CLayout();
        this.menu.initialize(2, 2, (byte) 1);
        for (int i = 0; i < 2; i++) {
            this.menu.setImageCell((byte) 1, i, 0, this.selectorImages, 16, 6, this.menuColors, null, 6, i);
            int id = 43;
            if (i != 0) {
                id = 44;
            }
            this.menu.setTextCell((byte) 1, i, 1, PixelText.getString(id), 16, 6, this.menuColors, null, 6, i);
        }
        this.menu.initTitleBar(1, (byte) 1);
        this.menu.setTitle(0, PixelText.getString(42), 8, 8, 7803136, 13378065, 3);
        this.menu.setImages(UiAssets.confirmImage, UiAssets.cancelImage, null, false);
        this.menu.setFullScreen(this.isEmbedded);
        this.menu.setBackgroundColor(1315599);
        this.menu.computePreferredWidth(new int[]{240, 240}, new int[]{240}, 320 - UiAssets.getFrameHeight(0) - UiAssets.loadPanelHeight);
        // Highlights row 0 while sound is playing and row 1 otherwise, so the list opens on the
        // current state.
        this.menu.setSelected(SoundPlayer.playing ? 0 : 1);
    }

    /**
     * Five rows labelled with strings 32 to 36. Each row's id is its index, and the case 15
     * handler stores that id as levelIndex.
     */
    private void buildTopicMenu() {
        PixelText.setPixelMode(true);
        this.menuColors = new int[]{1315599, 5393989, 9408399};
        this.menu = new CLayout();
        this.menu.initialize(5, 1, (byte) 1);
        for (int i = 0; i < 5; i++) {
            this.menu.setTextCell((byte) 1, i, 0, PixelText.getString(i + 32), 16, 6, this.menuColors, null, 3, i);
        }
        this.menu.initTitleBar(1, (byte) 0);
        this.menu.setTitle(0, PixelText.getString(15), 8, 8, -1, -1, 3);
        this.menu.setImages(UiAssets.confirmImage, UiAssets.cancelImage, null, false);
        this.menu.setButtons(this.arrowUpImages, this.arrowDownImages, 15);
        this.menu.setFullScreen(this.isEmbedded);
        this.menu.setBackgroundColor(1315599);
        this.menu.computePreferredWidth(new int[]{240}, new int[]{240}, 212 - UiAssets.loadPanelHeight);
        // Reselecting levelIndex makes a return from screen 32 land on the topic just viewed.
        this.menu.setSelected(this.levelIndex);
    }

    /**
     * Maps a popup code to the action given to ConfirmDialog. Code 117 has two actions and flag
     * picks which one. Any other code yields null.
     */
    private Action createSubScreen(int id, boolean flag) {
        Action sub = null;
        switch (id) {
            case 116:
                sub = new BackToLoadListAction(this);
                break;
            case 117:
                if (flag) {
                    sub = new OverwriteSlotAction(this);
                } else {
                    sub = new BackToNewGameListAction(this);
                }
                break;
        }
        return sub;
    }

    /**
     * Static and given the screen explicitly, so code outside an instance method can start the
     * highlighted slot. It sets the level and flags like the empty-slot path of screen 11, but
     * begins loading with code 8 and true, as screen 12 does.
     */
    static void activateSlot(MainScreen self) {
        int i = self.menu.getSelectedItemId();
        GameData.applyLevel(i);
        GameData.loadFlags(i);
        GameCanvas.beginLoad((byte) 8, true);
    }
}
