import javax.microedition.lcdui.Graphics;

/**
 * 图文混排文本框：按宽度折行并绘制带 {@code #} 标签的文本。
 * <p>
 * 支持 {@code #KRGBYW} 等颜色标签、{@code #c******} 自选颜色、{@code #p<n>}、{@code #b}/{@code #/b} 加粗，
 * 以及 {@code #0}–{@code #9} 参数占位和 {@code #s} 全角空格。
 *
 * @see #wrap(int)
 * @see #draw(Graphics, int, int, int)
 * @see #drawLines(Graphics, int, int, int, int)
 */
public final class RichTextBox {
    private String text;             // 未展开前的原始文本
    private String[] args;                    // 容量 10 的占位参数表
    private String[] lines;                   // 折行后的每行文本
    private int[] lineWidths;                    // 每行宽度
    private int color;                    // 默认文本色
    private int capacity;                    // lines/lineWidths 当前容量
    private int lineCount;                    // 折行后的总行数
    private static boolean bold;             // 当前是否处于 #b 加粗状态

    /** 构造一个空文本框，默认白色前景。 */
    public RichTextBox() {
        this.text = null;
        this.args = new String[10];
        this.lines = null;
        this.lineWidths = null;
        this.color = 0;
        this.capacity = 0;
        this.lineCount = 0;
        this.text = "";
        this.color = 0xFFFFFF;
    }

    /**
     * 构造一个文本框并立即设定文本与默认前景色（白色）。
     *
     * @param text 带标签的原始文本
     */
    public RichTextBox(String text) {
        this.text = null;
        this.args = new String[10];
        this.lines = null;
        this.lineWidths = null;
        this.color = 0;
        this.capacity = 0;
        this.lineCount = 0;
        this.text = text;
        this.color = 0xFFFFFF;
    }

    /** 清空内部缓冲（文本、参数、行、行宽）。 */
    public final void clear() {
        this.text = null;
        PixelText.clearArray(this.args);
        PixelText.clearArray(this.lines);
        this.lineWidths = null;
        // The line buffer goes with its widths, so the next wrap grows both afresh.
        this.lines = null;
        this.capacity = 0;
        this.lineCount = 0;
    }

    /**
     * 设置原始带标签文本。
     *
     * @param text 待排版的原始文本（可含 {@code #} 标签）
     */
    public final void setText(String text) {
        this.text = text;
    }

    /**
     * 设置默认前景色，会被 {@code #K/R/G/B/Y/W} 和 {@code #c******} 覆盖。
     *
     * @param colorRGB 0xRRGGBB
     */
    public final void setColor(int colorRGB) {
        this.color = colorRGB;
    }

    /** 扩展内部缓冲：首次为 8，之后每次增加一半。 */
    private void grow() {
        if (this.capacity == 0) {
            this.capacity = 8;
            this.lines = new String[8];
            this.lineWidths = new int[8];
            return;
        }
        // Capacity grows by half each time: 8, 12, 18, 27.
        this.capacity += this.capacity / 2;
        String[] newLines = new String[this.capacity];
        int[] newWidths = new int[this.capacity];
        // This copies indices 0 through lineCount. The caller grows while lineCount + 1 >=
        // capacity, so lineCount is always below the old capacity.
        for (int i = 0; i <= this.lineCount; ++i) {
            newLines[i] = this.lines[i];
            newWidths[i] = this.lineWidths[i];
        }
        this.lines = null;
        this.lineWidths = null;
        this.lines = newLines;
        this.lineWidths = newWidths;
    }

    /**
     * 按最大宽度折行并解析标签。
     * <p>
     * 先将 {@code #0}–{@code #9} 替换为对应参数、{@code #s} 替换为全角空格，再逐字符折行。
     * 每行开头会补上上一行末尾生效的样式标签。支持标签：
     * <ul>
     *   <li>{@code #K/R/G/B/Y/W}：黑/红/绿/蓝/黄/白</li>
     *   <li>{@code #c******}：自选 6 位 16 进制 RGB</li>
     *   <li>{@code #n}：恢复默认样式</li>
     *   <li>{@code #p<n>}：带一位数字参数的标签</li>
     *   <li>{@code #b} / {@code #/b}：开启/关闭加粗绘制</li>
     *   <li>{@code #r}：强制换行</li>
     *   <li>{@code ##}：输出字面量 '#'</li>
     * </ul>
     *
     * @param maxWidth 单行最大像素宽度
     * @return 折行后的总行数
     */
    public final int wrap(int maxWidth) {
        // Earlier lines are cleared so a shorter result leaves no stale entries past the new
        // count.
        if (this.lines != null) {
            for (int j = 0; j < this.lines.length; ++j) {
                this.lines[j] = null;
                this.lineWidths[j] = 0;
            }
        }
        int textLength;
        String string = this.text;
        textLength = string.length();
        StringBuffer stringBuffer = new StringBuffer();
        // bold is static and shared with drawString, so wrapping also resets the bold state used
        // by later drawing.
        bold = false;
        // 展开 #0-#9 参数与 #s 全角空格
        for (int i = 0; i < textLength; ++i) {
            char c = string.charAt(i);
            if (c != '#') {
                stringBuffer.append(c);
            } else if (i + 1 >= textLength) {
                stringBuffer.append(c);
            } else {
                char next = string.charAt(i + 1);
                if (next >= '0' && next <= '9') {
                    // StringBuffer appends an unset argument as the four characters "null".
                    stringBuffer.append(this.args[next - 48]);
                    ++i;
                } else if (next == 's') {
                    stringBuffer.append("\u3000");
                    ++i;
                } else if (next == '#') {
                    // An escaped hash stays whole, so its second '#' starts no placeholder.
                    stringBuffer.append("##");
                    ++i;
                } else {
                    // Only the '#' is emitted here. The following character is handled on the next
                    // pass, which leaves other tags for the wrapping loop.
                    stringBuffer.append('#');
                }
            }
        }
        string = stringBuffer.toString();
        if (this.capacity == 0) {
            this.grow();
        }
        boolean lineEnd = false;
        this.lineCount = 0;
        int n = string.length();
        StringBuffer stringBuffer2 = new StringBuffer();
        int lineWidth = 0;
        String style = "#n";
        stringBuffer2.append(style);
        for (int pos = 0; pos < n; ++pos) {
            char c = string.charAt(pos);
            boolean tag = false;
            boolean escapedHash = false;
            if (c == '#') {
                char tagChar;
                if (pos + 1 >= n) {
                    tagChar = '#';
                } else {
                    // The tag letter is consumed here, so every case below starts with pos on that
                    // letter; cases that take a parameter move pos past it themselves.
                    tagChar = string.charAt(++pos);
                }
                tag = true;
                switch (tagChar) {
                    case '#': {
                        escapedHash = true;
                        tag = false;
                        break;
                    }
                    case '/': {
                        String tagText = "#/";
                        char c4 = pos + 1 < n ? string.charAt(pos + 1) : ' ';
                        if (c4 == 'b') {
                            tagText = new StringBuffer().append(tagText).append(c4).toString();
                        }
                        // The character after '/' is consumed whether or not it is 'b'. Only a
                        // whole "#/b" is kept, as drawString reads the character after "#/".
                        ++pos;
                        if (tagText.length() == 3) {
                            stringBuffer2.append(tagText);
                            style = tagText;
                        }
                        break;
                    }
                    case 'b':
                    case 'K':
                    case 'R':
                    case 'G':
                    case 'B':
                    case 'Y':
                    case 'W': {
                        stringBuffer2.append('#');
                        stringBuffer2.append(tagChar);
                        style = new StringBuffer().append("#").append(tagChar).toString();
                        break;
                    }
                    case 'c': {
                        String tagText = "#c";
                        int i2;
                        for (i2 = 0; i2 < 6 && pos + 1 + i2 < n; ++i2) {
                            char c5 = string.charAt(pos + 1 + i2);
                            if (!(c5 >= 'A' && c5 <= 'F' || c5 >= '0' && c5 <= '9')) break;
                            tagText = new StringBuffer().append(tagText).append(c5).toString();
                        }
                        pos += i2;
                        // Only a full six-digit code such as "#cFF8000" (8 characters) is kept
                        // and changes style, since drawString reads six digits after "#c". The
                        // scan stops at the first character that is not 0-9 or uppercase A-F, so
                        // lowercase digits end it early and the short tag is dropped.
                        if (tagText.length() == 8) {
                            stringBuffer2.append(tagText);
                            style = tagText;
                        }
                        break;
                    }
                    case 'n': {
                        stringBuffer2.append("#n");
                        style = "#n";
                        break;
                    }
                    case 'p': {
                        String tagText = "#p";
                        char c4 = pos + 1 < n ? string.charAt(pos + 1) : ' ';
                        if (c4 >= '0' && c4 <= '9') {
                            tagText = new StringBuffer().append(tagText).append(c4).toString();
                        }
                        // The character after 'p' is consumed even when it is not a digit. Only
                        // "#p" followed by a digit is kept and changes style, as drawString
                        // parses the character after "#p" as a digit.
                        ++pos;
                        if (tagText.length() == 3) {
                            stringBuffer2.append(tagText);
                            style = tagText;
                        }
                        break;
                    }
                    case 'r': {
                        // A forced break closes the current line without adding width, and the
                        // next line starts from the default style.
                        lineEnd = true;
                        style = "#n";
                        break;
                    }
                    default: {
                        // 未知标签：'#' 按普通字符处理，随后重新扫描其后的字符
                        --pos;
                        tag = false;
                        break;
                    }
                }
            }
            if (!tag) {
                int width = PixelText.getCharWidth(c);
                // A character wider than maxWidth still takes an empty line of its own.
                if (lineWidth + width > maxWidth && lineWidth > 0) {
                    // 放不下：回退到该字符，换到下一行再处理
                    if (escapedHash) {
                        // An escaped hash spans two source characters, so backing up two moves the
                        // whole "##" to the next line instead of splitting it.
                        pos -= 2;
                    } else {
                        --pos;
                    }
                    lineEnd = true;
                } else {
                    if (escapedHash) {
                        // It is written back doubled so drawString renders one literal '#'.
                        stringBuffer2.append("##");
                    } else {
                        stringBuffer2.append(c);
                    }
                    lineWidth += width;
                    // A line that exactly fills maxWidth, or reaches the end of the text, is
                    // closed now instead of on the next character.
                    if (pos + 1 >= n || lineWidth == maxWidth) {
                        lineEnd = true;
                    }
                }
            }
            // A tag that ends the text closes a line that already holds characters.
            if (tag && pos + 1 >= n && lineWidth > 0) {
                lineEnd = true;
            }
            if (!lineEnd) continue;
            this.lines[this.lineCount] = stringBuffer2.toString();
            stringBuffer2.delete(0, stringBuffer2.length());
            this.lineWidths[this.lineCount] = lineWidth;
            lineWidth = 0;
            // The buffer grows before lineCount is advanced, so lines[lineCount + 1] exists. For
            // example, capacity 8 grows to 12 once the eighth line is stored.
            if (this.lineCount + 1 >= this.capacity) {
                this.grow();
            }
            if (pos >= n) continue;
            // lineCount is advanced only after a line is stored, so on return it equals the number
            // of stored lines. An empty text returns 0.
            ++this.lineCount;
            // Each new line starts with the one tag last recorded in style. Only the latest tag is
            // carried, so after "#b#R" the next line starts with just "#R".
            stringBuffer2.append(style);
            lineEnd = false;
        }
        System.gc();
        return this.lineCount;
    }

    /**
     * 绘制折行后的全部文本，自 (x, y) 起逐行以 lineHeight 向下排布。
     *
     * @param g 目标图形上下文
     * @param x 首行左边 x
     * @param y 首行上边 y
     * @param lineHeight 行间距（像素）
     */
    public final void draw(Graphics g, int x, int y, int lineHeight) {
        for (int i = 0; i < this.lineCount; ++i) {
            RichTextBox.drawString(this.lines[i], x, y + i * lineHeight, this.color, g);
        }
    }

    /**
     * 逐行绘制所有已折行文本，每行以右上角（锚点 24）对齐。
     *
     * @param g 目标图形上下文
     * @param startX 每行的右边 x
     * @param tcanvas 起始 y 坐标
     * @param lineHeight 行间距（像素）
     * @param anchor 未使用
     */
    public final void drawLines(Graphics g, int startX, int tcanvas, int lineHeight, int anchor) {
        for (int i = 0; i < this.lineCount; ++i) {
            // 24 is TOP(16) | RIGHT(8), so each line's right edge sits at startX.
            this.drawLine(i, startX, tcanvas + i * lineHeight, g, 24);
        }
    }

    /**
     * 按字符流绘制带标签字符串，处理当前颜色、加粗及 {@code #p} 状态。
     *
     * @param text 带标签文本
     * @param x 字符左边 x
     * @param y 字符上边 y
     * @param color 默认颜色
     * @param g 目标图形上下文
     */
    public static void drawString(String text, int x, int y, int color, Graphics g) {
        if (text == null) {
            return;
        }
        int length = text.length();
        int currentFontSize = -1;
        int currentTextColor = color;
        g.setColor(color);
        for (int i = 0; i < length; ++i) {
            char c = text.charAt(i);
            boolean handled = false;
            if (c == '#') {
                char tagChar;
                if (i + 1 >= length) {
                    tagChar = '#';
                } else {
                    tagChar = text.charAt(++i);
                }
                handled = true;
                switch (tagChar) {
                    case '#': {
                        handled = false;
                        break;
                    }
                    case '/': {
                        // "#/" followed by anything but 'b' changes no state, and the following
                        // character is drawn normally.
                        if (text.charAt(i + 1) == 'b') {
                            ++i;
                            bold = false;
                        }
                        break;
                    }
                    case 'B': {
                        currentTextColor = 255;
                        break;
                    }
                    case 'G': {
                        currentTextColor = 65280;
                        break;
                    }
                    case 'K': {
                        currentTextColor = 0;
                        break;
                    }
                    case 'R': {
                        currentTextColor = 0xFF0000;
                        break;
                    }
                    case 'W': {
                        currentTextColor = 0xFFFFFF;
                        break;
                    }
                    case 'Y': {
                        currentTextColor = 0xFFFF00;
                        break;
                    }
                    case 'b': {
                        // bold is static, so it stays on for later strings and lines until "#/b"
                        // or "#n" is drawn. Lines from wrap start with their carried tag.
                        bold = true;
                        break;
                    }
                    case 'c': {
                        // The six characters after 'c' are read as a base-16 RGB value, e.g.
                        // "#c00FF00" gives 0x00FF00.
                        String string = text.substring(i + 1, i + 7);
                        i += 6;
                        currentTextColor = Integer.parseInt(string, 16);
                        break;
                    }
                    case 'n': {
                        currentTextColor = color;
                        bold = false;
                        break;
                    }
                    case 'p': {
                        String string = text.substring(i + 1, i + 2);
                        ++i;
                        // A #p digit switches every following character in this string to the
                        // drawCharColored or drawCharWithBorder variants.
                        currentFontSize = Integer.parseInt(string, 10);
                        break;
                    }
                    default: {
                        // 未知标签：'#' 按普通字符绘制，随后重新扫描其后的字符
                        --i;
                        handled = false;
                        break;
                    }
                }
            }
            if (handled) {
                // Every handled tag reapplies the current colour to g, including tags that change
                // only bold or #p.
                g.setColor(currentTextColor);
            } else {
                if (currentFontSize >= 0) {
                    if (bold) {
                        PixelText.drawCharWithBorder(c, x, y, currentFontSize, 0, g);
                    } else {
                        PixelText.drawCharColored(c, x, y, currentFontSize, g);
                    }
                } else if (bold) {
                    PixelText.drawCharWithOutline(c, x, y, currentTextColor, 0, g);
                } else {
                    PixelText.drawChar(c, x, y, g);
                }
                // Each character advances by the same width that wrap used, so drawn lines match
                // lineWidths.
                x += PixelText.getCharWidth(c);
            }
        }
    }

    /**
     * 按锚点绘制指定行。
     * <p>
     * 横向：HCENTER(1) 为 {@code x - 行宽 / 2}，LEFT(4) 为 {@code x}，RIGHT(8) 为 {@code x - 行宽}；
     * 纵向：VCENTER(2) 为 {@code y - 行高 / 2}，TOP(16) 为 {@code y}，BOTTOM(32) 为 {@code y - 行高}，
     * 行高取 {@link PixelText#lineHeight}。其余组合以 0 为坐标。
     *
     * @param lineIndex 行索引，0 基
     * @param x 横向参考 x
     * @param y 纵向参考 y
     * @param g 目标图形上下文
     * @param anchor 对齐锚点
     */
    public final void drawLine(int lineIndex, int x, int y, Graphics g, int anchor) {
        int drawX = 0;
        int drawY = 0;
        // 13 keeps the horizontal bits HCENTER(1), LEFT(4) and RIGHT(8). A mix such as LEFT|RIGHT
        // matches no case and draws at x 0.
        switch (anchor & 13) {
            case 1: {
                // For example, width 37 at x 120 gives drawX 120 - 18 = 102.
                drawX = x - (this.lineWidths[lineIndex] >> 1);
                break;
            }
            case 8: {
                drawX = x - this.lineWidths[lineIndex];
                break;
            }
            case 4: {
                drawX = x;
                break;
            }
            default: {
                break;
            }
        }
        // 50 keeps the vertical bits VCENTER(2), TOP(16) and BOTTOM(32).
        switch (anchor & 50) {
            case 2: {
                drawY = y - (PixelText.lineHeight >> 1);
                break;
            }
            case 32: {
                drawY = y - PixelText.lineHeight;
                break;
            }
            case 16: {
                drawY = y;
                break;
            }
            default: {
                break;
            }
        }
        RichTextBox.drawString(this.lines[lineIndex], drawX, drawY, this.color, g);
    }

    /** 计算最大行宽。 */
    final int maxLineWidth() {
        int max = 0;
        for (int i = 0; i < this.lineCount; ++i) {
            max = Math.max(max, this.lineWidths[i]);
        }
        return max;
    }

    /**
     * 按行高 {@code lineHeight} 换算总绘制高度。
     *
     * @param lineHeight 单行高度（像素）
     * @return 行数 * lineHeight
     */
    final int heightOf(int lineHeight) {
        return this.lineCount * lineHeight;
    }

    /**
     * 返回折行后的总行数。
     *
     * @return 行数，未折行前为 0
     */
    public final int getLineCount() {
        return this.lineCount;
    }

    /**
     * 返回白色的 {@code #c} 颜色标签字符串，即 {@code #cFFFFFF}。
     *
     * @return {@code #c} 加 6 位大写 16 进制 RGB
     */
    public static String whiteCode() {
        // Uppercase matters because wrap accepts only 0-9 and A-F inside "#c" tags.
        return new StringBuffer().append("#c").append(Integer.toHexString(0xFFFFFF).toUpperCase()).toString();
    }

}
