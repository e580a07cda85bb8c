/*
 * Shows a queue of text entries, each with an optional image, one at a time in a short panel two
 * lines high. addEntry queues a text and its image as a pair. update loads the next entry when
 * needed and moves two lines forward on each tap of the key mask 65568, ending the panel once the
 * queue is empty. paint draws the current image at the panel's bottom left, with the visible lines
 * beside it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingTextPanel {
    private ObjectList texts = null;
    private int textX = 0;
    private int charPos = 0;
    private int step = 0;
    private RichTextBox currentText = null;
    private ObjectList images = null;
    private int imageWidth = 0;
    private Image currentImage = null;
    private int panelWidth = 0;
    private int panelHeight = 0;
    private int textOffsetX = 0;
    private int textWidth = 0;
    private boolean finished = false;

    public ScrollingTextPanel(int width, int height) {
        this.texts = new ObjectList();
        this.images = new ObjectList();
        this.panelWidth = 240;
        // Since + binds tighter than <<, this is (lineHeight + 2) * 2 - 2 + 4; with lineHeight 12
        // it gives 30, room for two lines plus padding.
        this.panelHeight = (PixelText.lineHeight + 2 << 1) - 2 + 4;
        this.step = 2;
        this.textX = 0;
        this.imageWidth = 0;
        this.textOffsetX = 0;
        this.textWidth = 0;
        this.charPos = 0;
        this.finished = false;
    }

    public final void dispose() {
        this.texts.clear();
        this.texts = null;
        this.images.clear();
        this.images = null;
        this.currentText = null;
        this.currentImage = null;
    }

    public final void addEntry(String text, Image image) {
        RichTextBox richText = new RichTextBox(text);
        this.texts.add(richText);
        this.images.add(image);
    }

    public final boolean update() {
        if (this.finished) {
            return true;
        }
        // The first update call loads the first entry; paint draws nothing until this has
        // happened.
        if (this.currentText == null && !this.finished) {
            this.nextEntry();
        }
        // charPos is compared with the line count, so it indexes lines rather than characters.
        if (GameCanvas.isKeyTapped(65568) && this.currentText != null) {
            this.charPos += this.step;
            // When the next window starts past the last line, the entry is done and the next one
            // loads at once, on the same tap.
            if (this.charPos >= this.currentText.getLineCount()) {
                this.currentText.clear();
                this.nextEntry();
            }
        }
        return this.finished;
    }

    private void nextEntry() {
        // Texts and images are queued in pairs, so taking the first of each keeps them aligned. A
        // null text ends the panel for good.
        this.currentText = (RichTextBox) this.texts.removeFirst();
        this.charPos = 0;
        if (this.currentText == null) {
            this.finished = true;
            return;
        }
        this.currentImage = (Image) this.images.removeFirst();
        if (this.currentImage == null) {
            this.imageWidth = 0;
            this.textOffsetX = 0;
        } else {
            this.imageWidth = this.currentImage.getWidth();
            this.textOffsetX = this.imageWidth + 4;
        }
        // No image gives text width 240 and wrap width 236. A 32-pixel image gives offset 36, text
        // width 204 and wrap width 200.
        this.textWidth = this.panelWidth - this.textOffsetX;
        this.textX = this.textWidth - 4;
        this.currentText.wrap(this.textX);
    }

    public final void paint(Graphics g) {
        if (this.finished || this.currentText == null) {
            return;
        }
        if (this.currentImage != null) {
            // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the image's bottom edge sits 2
            // pixels above the panel's bottom.
            g.drawImage(this.currentImage, 2, this.panelHeight - 2, 36);
        }
        int endLine = Math.min(this.charPos + this.step, this.currentText.getLineCount());
        for (int i = this.charPos; i < endLine; ++i) {
            this.currentText.drawLine(i, this.textOffsetX + 2, 2 + (PixelText.lineHeight + 2) * (i - this.charPos), g, 20);
        }
    }
}
