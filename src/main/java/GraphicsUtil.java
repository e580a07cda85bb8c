/*
 * Static drawing helpers over MIDP Graphics and Nokia DirectGraphics: clipping trimmed to a 240 by
 * 320 area, building flip flags, and blits that draw a source rectangle of an image. A blit clips
 * to the destination and offsets the whole image under it. Flipped draws go through DirectGraphics
 * and unflipped draws through plain Graphics.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsUtil
{
    /**
     * Returns the DirectGraphics FLIP_HORIZONTAL and FLIP_VERTICAL flags,
     * summed when both are set.
     */
    public static int getFlipFlags(boolean horizontal, boolean vertical) {
        if (horizontal) {
            if (vertical) {
                return DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL;
            }
            return DirectGraphics.FLIP_HORIZONTAL;
        }
        if (vertical) {
            return DirectGraphics.FLIP_VERTICAL;
        }
        return 0;
    }

    public static void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public static void setClipClamped(Graphics g, int x, int y, int w, int h) {
        // Trims the rectangle to the 240 by 320 area; e.g. y = -5, h = 20 becomes y = 0, h = 15.
        if (y < 0) { h += y; y = 0; }
        if (y + h > 320) h = 320 - y;
        if (x < 0) { w += x; x = 0; }
        if (x + w > 240) w = 240 - x;
        setClip(g, x, y, w, h);
    }

    public static void setClipBounded(Graphics g, int x, int y, int w, int h) {
        if (y < 0) { h += y; y = 0; }
        if (y + h > 320) h = 320 - y;
        if (x < 0) { w += x; x = 0; }
        if (x + w > 240) w = 240 - x;
        setClip(g, x, y, w, h);
    }

    public static void drawImage(Graphics g, Image img, int flip, int x, int y, int anchor) {
        if (flip == 0) {
            g.drawImage(img, x, y, anchor);
            return;
        }
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.drawImage(img, x, y, anchor, flip);
    }

    public static void drawImageClipped(Graphics g, Image img, int srcX, int srcY, int w, int h, int flip, int dstX, int dstY) {
        setClip(g, dstX, dstY, w, h);
        // Offsets the full image so the source point (srcX, srcY) lands on the destination; the
        // clip shows only the w by h region.
        g.drawImage(img, dstX - srcX, dstY - srcY, 0);
    }

    public static void drawImageTransformed(Graphics g, Image img, int srcX, int srcY, int w, int h, int flip, int dstX, int dstY) {
        setClipClamped(g, dstX, dstY, w, h);

        if (flip == 0) {
            g.drawImage(img, dstX - srcX, dstY - srcY, 0);
            return;
        }

        // A flipped image is mirrored as a whole, so the source rectangle is mirrored too: width
        // 64, srcX 0, w 16 gives srcX 48, and those columns then hold the original columns 0 to 15
        // reversed.
        if ((flip & DirectGraphics.FLIP_HORIZONTAL) != 0) {
            srcX = img.getWidth() - srcX - w;
        }
        if ((flip & DirectGraphics.FLIP_VERTICAL) != 0) {
            srcY = img.getHeight() - srcY - h;
        }

        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.drawImage(img, dstX - srcX, dstY - srcY, 0, flip);
    }

    public static void clearImages(Image[] arr) {
        // A null array is ignored; otherwise every slot is set to null.
        if (arr == null) return;
        for (int i = 0; i < arr.length; i++) {
            arr[i] = null;
        }
    }

    public GraphicsUtil() {
    }
}
