/*
 * Draws the loading screen from GameCanvas state. State 1 gets a bare progress bar, and a next
 * state of 5 gets nothing. Otherwise it draws a black screen with the load panel, an optional
 * message layout, a progress bar with a percentage or a blinking string, and the player's
 * animation. show() builds the message only when the next state is 8; hide() releases it and
 * resets defaultText.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressScreen {
    private CLayout menu = null;
    private String message = null;
    public static String defaultText = "好";

    public final void show() {
        if (GameCanvas.nextState == 8) {
            PixelText.loadStrings(5);
            // Picks an index from 11 up to 10 + stringCount, which getString maps onto the
            // secondary table just loaded. The copy keeps the message after clearStrings drops
            // that table.
            int index = MathUtil.randomRange(11, 10 + PixelText.stringCount);
            message = new String(PixelText.getString(index));
            PixelText.setPixelMode(false);

            menu = new CLayout();
            menu.initialize(1, 1, (byte) 0);
            menu.setTextCell((byte) 0, 0, 0, message,
                16, 26,
                null, null, 3, (byte) 128);
            menu.setUniformCells(true);
            menu.setFullScreen(true);
            menu.computePreferredWidth(new int[]{240}, null,
                320 - UiAssets.loadPanelHeight);
            PixelText.clearStrings(true, false);
        }
    }

    public final void hide() {
        if (menu != null) {
            menu.release();
            menu = null;
        }
        message = null;
        defaultText = "好";
    }

    public final void paint(Graphics g) {
        if (GameCanvas.state == 1) {
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0x5B5B5B);
            g.fillRect(2, 300, 236, 2);
            g.setColor(0xD27436);
            // Bar width is 236 scaled by the percentage in 8.8 fixed point; e.g. progress 50 gives
            // 12800 * 236 / 100 = 30208, then >> 8 gives 118.
            g.fillRect(2, 300, 236 * (GameCanvas.progress << 8) / 100 >> 8, 2);
            return;
        }

        if (GameCanvas.nextState == 5) return;

        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        if (UiAssets.loadPanelImage != null && GameCanvas.nextState == 8) {
            UiAssets.drawLoadPanel(g, true);
        }

        if (menu != null) {
            int x = (240 - menu.getWidth() >> 1);
            menu.paint(g, x, UiAssets.loadPanelHeight + 2);
        }

        g.setClip(0, 0, 240, 320);
        PixelText.setPixelMode(false);

        // Measured after pixel mode is switched off, so the bar sits one system-font line plus 6
        // pixels above the bottom.
        int barY = 320 - PixelText.lineHeight - 6;

        if (GameCanvas.state == 3) {
            g.setColor(0x5B5B5B);
            g.fillRect(2, barY, 236, 2);
            g.setColor(0xD27436);
            g.fillRect(2, barY, 236 * (GameCanvas.progress << 8) / 100 >> 8, 2);
            g.setColor(0xFFFF00);
            g.drawString(GameCanvas.progress + "%", 120, barY + 3, Graphics.HCENTER | Graphics.TOP);
        } else if (GameCanvas.state == 4 && (GameCanvas.frameCount & 8L) != 0) {
            g.setColor(0xFF0000);
            g.drawString(PixelText.getString(3), 120, barY + 3, Graphics.HCENTER | Graphics.TOP);
        }

        if (SceneManager.player != null) {
            SceneManager.player.frames.draw(g, 120, barY - 5,
                false, false,
                SceneManager.player.frameId, false);
            // The animation advances once per paint, so its speed follows the repaint rate.
            SceneManager.player.advanceFrame();
        }
    }
}
