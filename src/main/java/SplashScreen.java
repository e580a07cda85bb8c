/*
 * Shows an intro screen: a logo layout fixed at the top and wrapped text that scrolls up from near
 * the bottom. When the scroll ends, it starts loading state 8 if the canvas came from state 7,
 * else state 7. load() must run first to fetch the logo and string table 4. setState builds the
 * layout and text, and update() and paint() handle only state 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Scene {
    private byte state = 0;
    private byte previousState = 0;
    private RichTextBox titleText = null;
    private int titleX = 0;
    private int textY = 0;
    private int statusY = 0;
    private Image logo = null;
    private CLayout menu = null;

    public final void load() {
        GameCanvas.setProgress(5);
        logo = ImageLoader.loadImage("prelude");
        GameCanvas.setProgress(10);
        if (GameCanvas.previousState == 8) {
            // When the canvas came from state 8, the logo is passed through UiAssets.tintImage
            // before use.
            logo = UiAssets.tintImage(logo, 0, 128);
        }
        GameCanvas.setProgress(30);
        PixelText.loadStrings(4);
        GameCanvas.setProgress(100);
        setState((byte) 0);
    }

    public final void unload() {
        PixelText.clearStrings(true, false);
        if (titleText != null) {
            titleText.clear();
            titleText = null;
        }
        if (menu != null) {
            menu.release();
            menu = null;
        }
        logo = null;
    }

    public final void pause() {
    }

    public final void resume() {
    }

    private void setState(byte newState) {
        // Tears down the current state's layout and text before building the new one, so
        // re-entering state 0 through restore() does not keep the old objects.
        switch (state) {
            case 0: {
                if (titleText != null) {
                    titleText.clear();
                    titleText = null;
                }
                if (menu != null) {
                    menu.release();
                    menu = null;
                }
            }
                break;
        }
        previousState = state;
        System.gc();
        switch (newState) {
            case 0: {
                PixelText.setPixelMode(false);
                int[] offsets = new int[]{0, 0, 0};
                Image[] images = new Image[3];
                images[0] = logo;
                menu = new CLayout();
                menu.initialize(1, 1, (byte) 0);
                menu.setImageCell((byte) 0, 0, 0, images,
                        0, 20,
                        offsets, null, 0x11, 0);
                menu.setUniformCells(true);
                menu.setFullScreen(true);
                menu.setImages(null, UiAssets.cancelImage, null, false);
                // The menu is as tall as the logo plus 20, and update() and paint() use that
                // height as the band the text scrolls under.
                menu.computePreferredWidth(new int[]{240}, null,
                        logo.getHeight()
                                + 20);
                // Uses string 11 when coming from canvas state 7, else 12; both map to the
                // secondary table loaded in load().
                int stringId = GameCanvas.previousState == 7 ? 11 : 12;
                // Wraps one wide character narrower than 240 and centers the text on its longest
                // line.
                int wrapWidth = 240 - PixelText.wideWidth;
                titleText = new RichTextBox(PixelText.getString(stringId));
                titleText.wrap(wrapWidth);
                titleX = (240 - titleText.maxLineWidth() >> 1);
                textY = 310;
                statusY = PixelText.lineHeight + 2;
            }
                break;
        }
        state = newState;
        GameCanvas.resetKeys();
    }

    public final void restore() {
        setState(previousState);
    }

    public final void update() {
        switch (state) {
            case 0: {
                int action = menu.handleInput();
                int menuBottom = menu.getHeight();
                // Scrolling ends once the text's bottom, textY plus its height, rises above 20
                // below the menu, or when handleInput returns -2; until then the text rises 3
                // pixels per update.
                if (textY + titleText.heightOf(statusY)
                        < menuBottom + 20 || action == -2) {
                    if (GameCanvas.previousState == 7) {
                        GameCanvas.beginLoad((byte) 8, true);
                    } else {
                        GameCanvas.beginLoad((byte) 7, false);
                    }
                } else {
                    textY -= 3;
                }
            }
                break;
        }
    }

    public final void paint(Graphics g) {
        switch (state) {
            case 0: {
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                int menuWidth = menu.getWidth();
                // The text is drawn first and the menu band is then painted black, so text
                // scrolling under the logo is hidden before the logo layout is drawn.
                titleText.draw(g, titleX, textY, statusY);
                g.setColor(0);
                g.fillRect(0, 0, 240, menu.getHeight());
                menu.paint(g, (240 - menuWidth >> 1), 0);
            }
                break;
        }
    }
}
