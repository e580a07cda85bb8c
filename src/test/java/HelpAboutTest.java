/*
 * Drives the Help and About screens from the main menu and exercises the rich text box directly.
 * The first test opens the third help topic and checks that going back keeps the topic and then
 * the menu entry highlighted. The second test builds RichTextBox objects through the MIDlet's
 * class loader and calls wrap, draw, clear and setText. It also draws a number with symbols, and
 * for the malformed texts and the symbols it only requires that no exception is thrown.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Help lists five topics, each opens its text; About shows its text; RSK goes back. */
public class HelpAboutTest extends PlayTestBase {
    @Test
    public void helpTopicsAndAboutOpenTheirTexts() throws Exception {
        game = GameHarness.start();
        game.toMainMenu(false);
        // Row 4 is Help, which opens screen 15, the topic list.
        game.openMenuEntry(4, 15);
        for (int i = 0; i < 2; i++) game.tap(GameHarness.DOWN);
        assertEquals(2, game.menuRow());
        game.tap(GameHarness.FIRE);
        // Screen 32 shows a topic's text, and the scene's levelIndex holds the index of the chosen
        // topic.
        GameHarness.waitFor("topic text", () -> game.menuScreen() == 32, 5000);
        assertEquals("third topic", 2, ((Number) GameHarness.read(game.scene(), "levelIndex")).intValue());
        game.tap(GameHarness.RSK);
        GameHarness.waitFor("topics", () -> game.menuScreen() == 15, 5000);
        assertEquals("topic stays highlighted", 2, game.menuRow());
        game.tap(GameHarness.RSK);
        GameHarness.waitFor("menu", () -> game.menuScreen() == 30, 5000);
        // Row 5 is About, screen 16.
        game.openMenuEntry(5, 16);
        game.tap(GameHarness.RSK);
        GameHarness.waitFor("menu", () -> game.menuScreen() == 30, 5000);
    }

    private Object box(String text) throws Exception {
        // The class is loaded through the MIDlet's loader, so its statics are the same ones the
        // running game uses.
        return Class.forName("RichTextBox", true, game.loader()).getConstructor(String.class).newInstance(text);
    }

    private int wrap(Object box, int width) throws Exception {
        // wrap returns the number of lines it produced for the given width.
        return (Integer) game.call("RichTextBox", "wrap", box, width);
    }

    /** The texts are rich text: tags that end the text or fall short, narrow widths, HUD symbols. */
    @Test(timeout = 60000)
    public void richTextAndNumbersWrapAndDraw() throws Exception {
        game = GameHarness.start();
        game.toMainMenu(false);
        // An offscreen 240x40 image gives a real Graphics for the draw calls.
        Graphics g = Image.createImage(240, 40).getGraphics();
        Object closing = box("ab#R");
        assertEquals("a closing tag keeps its line", 1, wrap(closing, 200));
        // The stored line starts with "#n" and keeps the trailing tag.
        assertEquals("#nab#R", ((String[]) GameHarness.read(closing, "lines"))[0]);
        // One text has a tag followed by a space, and the other has a tag with too few characters
        // after it.
        for (String text : new String[]{"#cAB xyz", "x#pq"}) {
            Object bad = box(text);
            wrap(bad, 200);
            game.call("RichTextBox", "draw", bad, g, 0, 0, 12);
        }
        Object narrow = box("abc");
        // At a width of 1 each character takes its own line, so "abc" gives 3.
        assertEquals("one character a line", 3, wrap(narrow, 1));
        game.call("RichTextBox", "clear", narrow);
        game.call("RichTextBox", "setText", narrow, "ab");
        assertEquals("wraps again after clear", 1, wrap(narrow, 200));
        game.call("UiAssets", "drawNumber", null, g, 0, 0, 20, 1, "1/2+3-4!", 1);
    }
}
