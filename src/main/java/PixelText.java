/*
 * Loads string tables from string.bin and draws single characters either with the system font or
 * with a bitmap font read from pixel.bin. setPixelMode switches the shared metrics lineHeight,
 * wideWidth and asciiWidth between the two fonts, so loadPixelFont must run before pixel mode is
 * enabled or those metrics read 0. Bitmap glyphs are stored as horizontal runs and drawn with
 * drawLine. They can be tinted row by row from colour templates taken from images, and outlined by
 * widening each run into a 3-row rectangle.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PixelText {
    private static String[] primaryStrings;
    private static String[] secondaryStrings;
    public static int stringCount;
    private static int charSpacing = 1;
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static int defaultLineHeight = font.getHeight();
    /**
     * Width of one wide, non-ASCII character in the system font.
     */
    private static int defaultWideWidth = font.charWidth('宽');
    private static int defaultAsciiWidth = font.charWidth('A');
    public static int lineHeight = defaultLineHeight;
    public static int wideWidth = defaultWideWidth;
    private static int asciiWidth = defaultAsciiWidth;
    public static int pixelHeight = 0;
    private static int pixelWidth = 0;
    private static int pixelSkip = 0;
    private static int pixelAsciiWidth = 0;
    private static String charset = null;
    private static byte[] glyphData = null;
    private static short[] glyphIndex = null;
    private static int[][] glyphColors = null;
    private static boolean pixelMode = false;

    public static void loadStrings(int id) {
        try {
            DataInputStream input = ImageLoader.openResource("string.bin");
            ImageLoader.readChunkLength(input, id);
            // Each chunk is a count followed by that many UTF strings.
            String[] loaded = new String[input.readUnsignedShort()];
            for (int i = 0; i < loaded.length; i++) loaded[i] = input.readUTF();
            // Table 0 replaces primaryStrings; any other id replaces secondaryStrings and sets
            // stringCount, which callers use to build getString ids.
            if (id == 0) {
                clearStrings(false, true);
                primaryStrings = loaded;
            } else {
                clearStrings(true, false);
                secondaryStrings = loaded;
                stringCount = loaded.length;
            }
            input.close();
        } catch (Exception ex) {
            // Failures are not thrown: the exception text is appended to
            // ProgressScreen.defaultText, and the tables are left unchanged.
            ProgressScreen.defaultText = ProgressScreen.defaultText + "222[error]:" + ex.toString();
        }
    }

    public static String getString(int id) {
        // Ids 0 to 10 index primaryStrings directly; ids from 11 map to secondaryStrings[id - 11],
        // e.g. id 11 gives entry 0.
        return id <= 10
            ? primaryStrings[id]
            : secondaryStrings[id - 10 - 1];
    }

    /**
     * The argument order is secondary first, then primary; stringCount is left unchanged.
     */
    public static void clearStrings(boolean clearSecondary, boolean clearPrimary) {
        if (clearSecondary && secondaryStrings != null) {
            for (int i = 0; i < secondaryStrings.length; i++) secondaryStrings[i] = null;
            secondaryStrings = null;
        }
        if (clearPrimary && primaryStrings != null) {
            for (int i = 0; i < primaryStrings.length; i++) primaryStrings[i] = null;
            primaryStrings = null;
        }
    }

    public static void clearArray(String[] array) {
        if (array == null) return;
        for (int i = 0; i < array.length; i++) array[i] = null;
    }

    public static void setPixelMode(boolean enabled) {
        pixelMode = enabled;
        if (enabled) {
            lineHeight = pixelHeight;
            wideWidth = pixelWidth;
            asciiWidth = pixelAsciiWidth;
        } else {
            lineHeight = defaultLineHeight;
            wideWidth = defaultWideWidth;
            asciiWidth = defaultAsciiWidth;
        }
    }

    public static void loadPixelFont() {
        try {
            DataInputStream in = ImageLoader.openResource("pixel.bin");
            // The header holds glyph width, height, ASCII width and a skip value as signed bytes,
            // then a short that is read and discarded.
            pixelWidth = in.readByte();
            pixelHeight = in.readByte();
            pixelAsciiWidth = in.readByte();
            pixelSkip = in.readByte();
            in.readShort();  // unused
            charset = in.readUTF();
            // Entries k and k + 1 of glyphIndex bound the runs in glyphData for charset character
            // k, so glyphIndex needs one more entry than the charset has characters.
            glyphIndex = new short[in.readShort()];
            for (int i = 0; i < glyphIndex.length; i++) glyphIndex[i] = in.readShort();
            glyphData = new byte[in.readShort()];
            for (int i = 0; i < glyphData.length; i++) glyphData[i] = in.readByte();
            // Each colour template is one image of pixelWidth by pixelHeight read into ARGB ints;
            // a failure prints a stack trace and keeps whatever was already read.
            glyphColors = new int[in.readShort()][pixelWidth * pixelHeight];
            for (int i = 0; i < glyphColors.length; i++) {
                Image tpl = ImageLoader.loadImage(in.readUTF());
                tpl.getRGB(glyphColors[i], 0, pixelWidth, 0, 0, pixelWidth, pixelHeight);
            }
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void releasePixelFont() {
        glyphData = null;
        glyphIndex = null;
        // Expects a prior loadPixelFont; charset and the metrics are kept.
        for (int i = 0; i < glyphColors.length; i++) glyphColors[i] = null;
        glyphColors = null;
    }

    private static void drawPixelChar(char ch, int x, int y, Graphics g) {
        // Both the ASCII space and the full-width space draw nothing.
        if (ch == ' ' || ch == '　') return;
        if (charset == null) {
            new StringBuffer().append("[warning]:字符'").append(ch).append("'在小字库中的字符集为空, in CString.DrawPixelChar()").toString();
            return;
        }
        int index = charset.indexOf(ch);
        if (index < 0) {
            new StringBuffer().append("[warning]:字符'").append(ch).append("'在小字库中未找到, in CString.DrawPixelChar()").toString();
            return;
        }
        int rowY = 0;
        // each byte is a run: high nibble is the x offset, low nibble the length; a zero byte moves to the next row
        for (int i = glyphIndex[index]; i < glyphIndex[index + 1]; i++) {
            if (glyphData[i] == 0) {
                rowY++;
                continue;
            }
            // Bytes are signed, so the mask matters: 0xA3 is -93, -93 >> 4 is -6, and & 0xF turns
            // that into an offset of 10; the run length is 3.
            int startX = x + (glyphData[i] >> 4 & 0xF);
            int barY = y + rowY;
            g.drawLine(startX, barY, startX + (glyphData[i] & 0xF) - 1, barY);
        }
    }

    private static void drawPixelCharTemplate(char ch, int x, int y, int colorIdx, Graphics g) {
        if (ch == ' ' || ch == '　') return;
        if (charset == null) {
            new StringBuffer().append("[warning]:字符'").append(ch).append("'在小字库中的字符集为空, in CString.DrawPixelCharTpl()").toString();
            return;
        }
        int index = charset.indexOf(ch);
        if (index < 0) {
            new StringBuffer().append("[warning]:字符'").append(ch).append("'在小字库中未找到, in CString.DrawPixelCharTpl()").toString();
            return;
        }
        int rowY = 0;
        // Each row takes the template's colour at column 0 of that row; the guard stops a trailing
        // row break from indexing past the template.
        g.setColor(glyphColors[colorIdx][0]);
        for (int i = glyphIndex[index]; i < glyphIndex[index + 1]; i++) {
            if (glyphData[i] == 0) {
                rowY++;
                if (rowY < pixelHeight) g.setColor(glyphColors[colorIdx][rowY * pixelWidth]);
                continue;
            }
            int startX = x + (glyphData[i] >> 4 & 0xF);
            int barY = y + rowY;
            g.drawLine(startX, barY, startX + (glyphData[i] & 0xF) - 1, barY);
        }
    }

    private static void drawPixelBorder(char ch, int x, int y, Graphics g) {
        if (ch == ' ' || ch == '　') return;
        if (charset == null) {
            new StringBuffer().append("[warning]:字符'").append(ch).append("'在小字库中的字符集为空, in CString.DrawPixelBorder()").toString();
            return;
        }
        int index = charset.indexOf(ch);
        if (index < 0) {
            new StringBuffer().append("[warning]:字符'").append(ch).append("'在小字库中未找到, in CString.DrawPixelBorder()").toString();
            return;
        }
        int rowY = 0;
        for (int i = glyphIndex[index]; i < glyphIndex[index + 1]; i++) {
            if (glyphData[i] == 0) {
                rowY++;
                continue;
            }
            // Widens the run by one pixel on each side and by one row above and below; e.g. run
            // 0x23 at row 0 fills x+1 to x+5 over rows y-1 to y+1.
            g.fillRect(
                x + (glyphData[i] >> 4 & 0xF) - 1,
                y + rowY - 1,
                (glyphData[i] & 0xF) + 2,
                3
            );
        }
    }

    public static int getCharWidth(char ch) {
        if (pixelMode) {
            // Pixel mode uses two fixed widths split at code 128; the system font measures codes
            // up to 255 and gives 20 to anything above. Every width has charSpacing added.
            if (ch >= 0 && ch <= 128) return asciiWidth + charSpacing;
            return wideWidth + charSpacing;
        }
        return (ch > 255 ? 20 : font.charWidth(ch)) + charSpacing;
    }

    public static void drawChar(char ch, int x, int y, Graphics g) {
        if (pixelMode) {
            drawPixelChar(ch, x, y, g);
        } else {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawChar(ch, x, y, 20);
        }
    }

    public static void drawCharWithOutline(char ch, int x, int y, int fillColor, int borderColor, Graphics g) {
        if (pixelMode) {
            // The border is drawn first and the fill on top, so only the widened edge of the
            // border stays visible.
            g.setColor(borderColor);
            drawPixelBorder(ch, x, y, g);
            g.setColor(fillColor);
            drawPixelChar(ch, x, y, g);
        } else {
            // Four copies shifted by one pixel, drawn in the border colour, form the outline under
            // the fill.
            g.setColor(borderColor);
            g.drawChar(ch, x + 1, y, 20);
            g.drawChar(ch, x, y + 1, 20);
            g.drawChar(ch, x - 1, y, 20);
            g.drawChar(ch, x, y - 1, 20);
            g.setColor(fillColor);
            g.drawChar(ch, x, y, 20);
        }
    }

    public static void drawCharColored(char ch, int x, int y, int colorIdx, Graphics g) {
        if (pixelMode) {
            drawPixelCharTemplate(ch, x, y, colorIdx, g);
        } else {
            // The system-font path does not use colorIdx and draws in the current colour.
            g.drawChar(ch, x, y, 20);
        }
    }

    public static void drawCharWithBorder(char ch, int x, int y, int colorIdx, int borderColor, Graphics g) {
        if (pixelMode) {
            // The pixel path outlines in colour 0 and fills from template colorIdx; the
            // system-font path uses fill 0xFFFFFF with outline 0, so borderColor is not read.
            g.setColor(0);
            drawPixelBorder(ch, x, y, g);
            drawPixelCharTemplate(ch, x, y, colorIdx, g);
        } else {
            drawCharWithOutline(ch, x, y, 16777215, 0, g);
        }
    }
}
