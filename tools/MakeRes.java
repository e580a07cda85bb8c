// Writes the placeholder resources under src/main/resources/res/ (byte layouts: the loaders in
// src/main/java). Run from the project root: java tools/MakeRes.java
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Builds every resource through DataOutputStream, so all numbers are big-endian and every string
 * is a writeUTF with a two-byte length. main writes the UI data first and then World's data. Each
 * save replaces any file of the same name.
 */
public class MakeRes {
    /**
     * A relative path, resolved against the working directory, so running from another folder
     * writes the files there.
     */
    static final File DIR = new File("src/main/resources/res");

    /**
     * Lets a lambda write to the stream and still throw IOException, which the java.util.function
     * types do not allow.
     */
    interface Body { void write(DataOutputStream o) throws IOException; }

    /**
     * Runs b against an in-memory stream and returns the bytes; nothing reaches disk until save.
     */
    static byte[] bytes(Body b) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        b.write(new DataOutputStream(bo));
        return bo.toByteArray();
    }

    /**
     * Creates or truncates DIR/name; DIR must already exist, which main ensures with mkdirs before
     * anything is written.
     */
    static void save(String name, byte[] data) throws IOException {
        try (FileOutputStream f = new FileOutputStream(new File(DIR, name))) { f.write(data); }
    }

    /** Offset table (u16 N, N+1 ints counted from the table's end) followed by the chunks. */
    static byte[] chunks(List<byte[]> parts) throws IOException {
        // Example: parts of 3 and 5 bytes give count 2, then offsets 0, 3 and 8, then the 8 bytes.
        // With N+1 offsets, chunk i spans offsets[i] to offsets[i+1].
        return bytes(o -> {
            o.writeShort(parts.size());
            int off = 0;
            o.writeInt(0);
            for (byte[] p : parts) { off += p.length; o.writeInt(off); }
            for (byte[] p : parts) o.write(p);
        });
    }

    /**
     * A u16 count, then each string as writeUTF; a call with no strings writes just a zero count.
     */
    static byte[] strings(String... s) throws IOException {
        return bytes(o -> { o.writeShort(s.length); for (String t : s) o.writeUTF(t); });
    }

    /** Strings for ids first..last; unnamed ids read "Text <id>". */
    static byte[] stringRange(int first, int last, Object... pairs) throws IOException {
        // Example: first 11 and last 13 give three entries, "Text 11" to "Text 13". pairs
        // alternate id and text. An id outside first..last throws ArrayIndexOutOfBoundsException,
        // and a non-Integer id throws ClassCastException.
        String[] s = new String[last - first + 1];
        for (int i = 0; i < s.length; i++) s[i] = "Text " + (first + i);
        for (int i = 0; i < pairs.length; i += 2) s[(Integer) pairs[i] - first] = (String) pairs[i + 1];
        return strings(s);
    }

    /** One-part .mi image: a palette of opaque colours and one index byte per pixel. */
    static byte[] mi(int w, int h, int[] palette, byte[] pixels) throws IOException {
        // The palette size goes out as length minus one in a single byte, so at most 256 colours
        // fit. The header states w * h twice, so pixels must hold exactly w * h bytes to agree
        // with it.
        return bytes(o -> {
            o.writeByte(1);
            o.writeByte(palette.length - 1);
            for (int c : palette) o.writeInt(c);
            o.writeBoolean(false);
            o.writeByte(1);
            o.writeShort(w); o.writeShort(h);
            o.writeInt(w * h);
            o.writeInt(0); o.writeInt(w * h);
            o.write(pixels);
        });
    }

    /**
     * Fills a w by h ARGB image with bg; the Color keeps bg's alpha. If text is given, it is drawn
     * in white bold sans-serif.
     */
    static BufferedImage label(int w, int h, int bg, String text) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(bg, true));
        g.fillRect(0, 0, w, h);
        if (text != null) {
            g.setColor(Color.WHITE);
            // The font size is min(12, h - 2): 12 for the 16-pixel buttons, 8 for the 10-pixel
            // digit images.
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.min(12, h - 2)));
            int tw = g.getFontMetrics().stringWidth(text);
            // x = (w - text width) / 2 centres the text; a baseline of (h + ascent) / 2 - 1 puts
            // the ascent roughly mid-height.
            g.drawString(text, (w - tw) / 2, (h + g.getFontMetrics().getAscent()) / 2 - 1);
        }
        g.dispose();
        return img;
    }

    /**
     * Turns a label into a two-colour .mi: palette entry 0 is argb and entry 1 opaque white. A
     * pixel becomes 1 only where text was drawn and its RGB is exactly white, so antialiased edges
     * fall back to the background. With no text every pixel is 0, even if argb is white.
     */
    static void miImage(String name, int w, int h, int argb, String text) throws IOException {
        BufferedImage img = label(w, h, argb, text);
        byte[] px = new byte[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                px[y * w + x] = (byte) ((img.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF && text != null ? 1 : 0);
        save(name + ".mi", mi(w, h, new int[]{argb, 0xFFFFFFFF}, px));
    }

    /**
     * Writes the same label as a PNG, keeping its full colours and antialiasing.
     */
    static void png(String name, int w, int h, int argb, String text) throws IOException {
        ImageIO.write(label(w, h, argb, text), "png", new File(DIR, name + ".png"));
    }

    /** 7x12 cells of printable ASCII, each row a list of runs (x << 4 | length), 0 ends a row. */
    static byte[] pixelFont() throws IOException {
        // The charset is the 94 characters 0x21 to 0x7E; space has no glyph.
        StringBuilder charset = new StringBuilder();
        for (char c = 0x21; c <= 0x7E; c++) charset.append(c);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        List<Integer> index = new ArrayList<>();
        for (int k = 0; k < charset.length(); k++) {
            // index holds where each glyph's runs start in data; the entry added after the loop
            // marks the end, so glyph k spans index[k] to index[k+1].
            index.add(data.size());
            // Each glyph is drawn white on black into a 7 x 12 image, in an 11-point monospaced
            // font with its baseline at y 10.
            BufferedImage img = new BufferedImage(7, 12, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 11));
            g.drawString(String.valueOf(charset.charAt(k)), 0, 10);
            g.dispose();
            for (int y = 0; y < 12; y++) {
                for (int x = 0; x < 7; ) {
                    // Only the blue channel is tested; since the drawing is white on black, blue
                    // at 128 or more counts as lit.
                    if ((img.getRGB(x, y) & 0xFF) < 128) { x++; continue; }
                    int start = x;
                    while (x < 7 && (img.getRGB(x, y) & 0xFF) >= 128) x++;
                    // Example: lit pixels at x 2 to 4 give (2 << 4) | 3 = 0x23. Start is at most 6
                    // and length at most 7, so the value fits one byte. Length is at least 1, so a
                    // run is never 0.
                    data.write(start << 4 | (x - start));
                }
                // Each of the 12 rows ends with 0, so an empty row is a single 0 byte.
                data.write(0);
            }
        }
        index.add(data.size());
        byte[] glyphs = data.toByteArray();
        return bytes(o -> {
            o.writeByte(12); o.writeByte(12); o.writeByte(7); o.writeByte(0);
            o.writeShort(0);
            o.writeUTF(charset.toString());
            // Offsets and the glyph length are written with writeShort, which keeps only the low
            // 16 bits. A glyph row holds at most four runs plus its 0, so the data stays under 60
            // bytes a glyph and 5640 in all.
            o.writeShort(index.size());
            for (int i : index) o.writeShort(i);
            o.writeShort(glyphs.length);
            o.write(glyphs);
            o.writeShort(0);
        });
    }

    /**
     * mkdirs must come first, since both save and ImageIO.write fail when DIR is missing.
     */
    public static void main(String[] args) throws Exception {
        DIR.mkdirs();
        uiData();
        World.write();
    }

    /**
     * Writes string.bin as a chunk file of eight string tables, then the pixel font, sound.bin and
     * myjad.bin, then the placeholder images.
     */
    static void uiData() throws IOException {
        List<byte[]> s = new ArrayList<>();
        // Chunk 0 holds eleven strings, the last six empty; chunks 1 and 2 are empty tables.
        s.add(strings("Menu", "Text 1", "Text 2", "Press any key", "Text 4", "", "", "", "", "", ""));
        s.add(strings());
        s.add(strings());
        // Chunk 3 covers ids 11 to 50, 40 strings; ids without a pair, such as 13 and 18, read
        // "Text 13" and "Text 18".
        s.add(stringRange(11, 50,
                11, "New Game", 12, "Load", 14, "Sound", 15, "Help", 16, "About", 17, "Exit", 20, "More",
                23, "Resume", 24, "To title", 26, "Press any key", 28, "Quit the game?", 29, "Really quit?",
                30, "Back to title?", 31, "A small action RPG. Walk, fight, level up and beat the boss.",
                32, "Keys", 33, "Fight", 34, "Items", 35, "Saving", 36, "Map",
                37, "Arrows move, UP jumps, 1 and 3 jump sideways, DOWN crouches.",
                38, "FIRE attacks, 0 casts magic for MP.",
                39, "Right soft key opens the menu to use and buy items.",
                40, "Press UP at a statue to save.",
                41, "Press * for the map.",
                42, "Sound", 43, "On", 44, "Off", 45, "Load game", 46, "New game", 47, "Empty",
                48, "Lv", 49, "This slot is empty.", 50, "Overwrite this slot?"));
        s.add(strings("The hero sets out to defeat the boss.", "The boss is beaten. Peace returns. The end."));
        s.add(strings("Tip: press UP at a statue to save.", "Tip: buy skills in the menu."));
        // Chunk 6 holds World's game strings, ids 11 to 104, and chunk 7 holds ids 11 to 17.
        s.add(World.gameStrings());
        s.add(stringRange(11, 17, 11, "Start", 12, "Boss", 13, "Save", 14, "Warp", 15, "Door", 16, "Here",
                17, "Warp here?"));
        // Tables are told apart only by their chunk position, so inserting one anywhere but at the
        // end shifts all later ones.
        save("string.bin", chunks(s));
        save("pixel.bin", pixelFont());
        save("sound.bin", new byte[]{0, 1, 0, 0, 0, 0, 0, 0, 0, 0x2d,
                0x4d, 0x54, 0x68, 0x64, 0, 0, 0, 6, 0, 0, 0, 1, 0, 0x60, 0x4d, 0x54, 0x72, 0x6b, 0, 0, 0, 0x17,
                0, (byte) 0xff, 0x51, 3, 7, (byte) 0xa1, 0x20, 0, (byte) 0xc0, 0, 0, (byte) 0x90, 0x3c, 1,
                (byte) 0x83, 0, (byte) 0x80, 0x3c, 0, 0, (byte) 0xff, 0x2f, 0});
        // Two shorts, then two key/value pairs as writeUTF strings; the second short equals the
        // number of pairs.
        save("myjad.bin", bytes(o -> {
            o.writeShort(1); o.writeShort(2);
            o.writeUTF("MoreURL"); o.writeUTF("http://localhost/more");
            o.writeUTF("QuitURL"); o.writeUTF("http://localhost/quit");
        }));

        int grey = 0xFF404040, dark = 0xFF202040;
        miImage("confirm", 40, 16, 0xFF206020, "OK");
        miImage("cancel", 40, 16, 0xFF602020, "BACK");
        miImage("btn_sys", 40, 16, 0xFF204060, "SYS");
        miImage("btn_config", 40, 16, 0xFF204060, "MENU");
        // Each of the eight directions gets a plain and an "_1" variant: sixteen blank 4 x 4
        // images in two colours.
        for (String e : new String[]{"u", "d", "l", "r", "ul", "ur", "dl", "dr"}) {
            miImage("edge_" + e, 4, 4, 0xFF8080A0, null);
            miImage("edge_" + e + "_1", 4, 4, 0xFFA08040, null);
        }
        miImage("edge_fill", 4, 4, grey, null);
        miImage("arrow_u", 9, 5, 0xFFC0C0C0, null);
        miImage("arrow_u_p", 9, 5, 0xFFFFFF00, null);
        miImage("arrow_d", 9, 5, 0xFFC0C0C0, null);
        miImage("arrow_d_p", 9, 5, 0xFFFFFF00, null);
        miImage("arrow_l", 5, 9, 0xFFC0C0C0, null);
        miImage("arrow_r", 5, 9, 0xFFC0C0C0, null);
        miImage("arrow_2", 8, 8, 0xFFC0C0C0, null);
        miImage("arrow_2_p", 8, 8, 0xFFFFFF00, null);
        // 28 digit images: sets 0 and 1 are identical, and d indexes "0123456789/+-!", so s_0_10
        // shows "/".
        for (int set = 0; set < 2; set++)
            for (int d = 0; d < 14; d++)
                miImage("s_" + set + "_" + d, 6, 10, 0xFF000000, String.valueOf("0123456789/+-!".charAt(d)));
        miImage("load_panel", 120, 24, 0xFF303060, null);
        miImage("fire_bar", 120, 16, 0xFF603030, null);
        miImage("mainmenu_bg", 240, 320, 0xFF283848, null);
        miImage("title", 200, 48, 0xFF405070, "ACTION RPG");
        miImage("prelude", 240, 80, 0xFF304050, null);
        miImage("stateBar", 120, 40, dark, null);
        miImage("hp_bar", 60, 6, 0xFFD02020, null);
        miImage("mp_bar", 60, 6, 0xFF2040D0, null);
        miImage("bg_bar", 60, 6, 0xFF606060, null);
        miImage("icon_0", 16, 16, grey, null);
        for (int i = 0; i < 6; i++) miImage("chart_" + i, 8, 8, 0xFF80C080, null);

        // The g_ images are PNGs, unlike the .mi images above; g_yes2 and g_no2 repeat g_yes and
        // g_no.
        png("g_yes", 40, 16, 0xFF206020, "YES");
        png("g_no", 40, 16, 0xFF602020, "NO");
        png("g_yes2", 40, 16, 0xFF206020, "YES");
        png("g_no2", 40, 16, 0xFF602020, "NO");
        png("g_confirm", 40, 16, 0xFF206020, "OK");
        png("g_quit", 40, 16, 0xFF602020, "QUIT");
        png("g_title", 200, 60, 0xFF405070, "ACTION RPG");
        png("g_sound", 160, 32, 0xFF304050, "MUSIC?");
        png("g_bg", 180, 60, 0xFF203040, null);
        // Eight 48 x 48 PNGs in one colour with no text.
        for (String b : new String[]{"g_thumb", "g_mobile", "g_game", "g_roll_0", "g_roll_1", "g_roll_2", "g_cp", "g_sp"})
            png(b, 48, 48, 0xFF506080, null);
        png("g_last", 200, 100, 0xFF304050, null);
    }
}

/** The smallest world: two map cells, their scenes, the props, enemies, roles and sprites. */
class World {
    /**
     * Ids 11 to 104, 94 strings, for chunk 6 of string.bin. Id 85 is "Got " with a trailing space,
     * and PickupTest appends item names to string 85. Ids 92 and 96 share a text, as do 95 and 99.
     */
    static byte[] gameStrings() throws IOException {
        return MakeRes.stringRange(11, 104,
                11, "FIRE attacks, 0 casts magic.", 25, "Magic", 26, "Items", 27, "Skills", 28, "System",
                29, "Weapons", 30, "Armor", 32, "Stats",
                33, "Lv", 34, "HP", 35, "MP", 36, "Exp", 37, "Atk", 38, "Mag", 39, "Def", 40, "Gold",
                41, "State", 42, "Fire", 43, "Ice", 44, "Poison", 45, "Luck", 46, "Evade", 47, "Price",
                48, "Drop", 49, "Exp%", 50, "MP use",
                51, "Time", 52, "Kills", 53, "Map", 54, "Armor", 55, "Weapons", 56, "Magic", 57, "Skills",
                58, "Normal", 59, "Poison", 60, "Weak", 61, "Guard", 62, "Burn", 63, "Freeze",
                64, "Upgrade", 65, "Use", 66, "Buy more", 67, "Buy", 69, "For sale", 70, "Lv", 71, "x",
                72, "Known", 73, "Locked", 74, "Level up", 76, "No MP", 77, "Status ends", 78, "Guard ends",
                79, "Cured", 80, "Poisoned", 82, "Burned", 83, "Frozen", 84, "Guarded", 85, "Got ",
                86, "Menu", 87, "Note", 88, "Info", 89, "Alert", 91, "Upgraded", 92, "Not enough gold",
                93, "Used up. Buy some?", 94, "Buy 5?", 95, "Bought", 96, "Not enough gold", 98, "Done",
                99, "Bought", 100, "Save game?", 101, "Saved", 102, "Failed", 103, "The boss is beaten!",
                104, "Game over");
    }

    /**
     * Order of output: tile lists, tiles, minimap, maps, scenes, animations and props, then the
     * enemy and role tables.
     */
    static void write() throws IOException {
        // mapRes.bin and scrollRes.bin each list one image name after a count byte of 1:
        // tile_ground and tile_sky, the next two images written.
        MakeRes.save("mapRes.bin", MakeRes.bytes(o -> { o.writeByte(1); o.writeUTF("tile_ground"); }));
        MakeRes.save("scrollRes.bin", MakeRes.bytes(o -> { o.writeByte(1); o.writeUTF("tile_sky"); }));
        MakeRes.miImage("tile_ground", 16, 16, 0xFF806040, null);
        MakeRes.miImage("tile_sky", 16, 16, 0xFF102040, null);
        minimap();
        maps();
        scenes();
        animations();
        props();
        // Two shorts, the second (2) equal to the record count. Then each enemy gets e[0] as one
        // byte and e[1] to e[7] as shorts, so e[0] must fit in a byte.
        MakeRes.save("enemydata.bin", MakeRes.bytes(o -> {
            o.writeShort(1); o.writeShort(2);
            for (int[] e : new int[][]{{1, 20, 30, 2, 10, 20, 2, 1}, {3, 150, 50, 3, 20, 0, 3, 2}}) {
                o.writeByte(e[0]);
                for (int i = 1; i < 8; i++) o.writeShort(e[i]);
            }
        }));
        // The same two-short head, then for each role a zero byte and its six values as shorts.
        MakeRes.save("roledata.bin", MakeRes.bytes(o -> {
            o.writeShort(1); o.writeShort(2);
            for (int[] r : new int[][]{{10, 2, 100, 40, 10, 10}, {14, 4, 140, 60, 30, 20}}) {
                o.writeByte(0);
                for (int v : r) o.writeShort(v);
            }
        }));
    }

    static void minimap() throws IOException {
        List<byte[]> c = new ArrayList<>();
        c.add(MakeRes.bytes(o -> {
            // 2 x 32 cells: the start cell is fixed at row 11; the empty rows below let the map scroll.
            o.writeShort(2); o.writeShort(32);
            // 64 = 2 x 32 cells of three bytes each, row by row. Cells 22 and 23 are the two cells
            // of row 11 and get their own bytes; every other cell is 0x0F, 0, 0.
            for (int i = 0; i < 64; i++) {
                if (i == 22) o.write(new byte[]{2, 0x2D, 0});
                else if (i == 23) o.write(new byte[]{3, (byte) 0x87, 1});
                else { o.writeByte(0x0F); o.writeByte(0); o.writeByte(0); }
            }
            // After a count byte of 2 the trailer lists the two cell indexes, 22 and 23.
            o.writeByte(2); o.writeShort(22); o.writeShort(23);
        }));
        // minimap.bin is a chunk file with a single chunk.
        MakeRes.save("minimap.bin", MakeRes.chunks(c));
    }

    /** Cells [row][col] = {collision, layer A, layer B}. */
    static byte[] map(int[][][] cells) throws IOException {
        // The two 15 shorts match emptyMap's 15 x 15 grid, and the two 16 bytes match the 16 x 16
        // tile images. cells must hold 15 rows of 15 three-value cells, 675 bytes, to agree with
        // that head.
        return MakeRes.bytes(o -> {
            o.writeByte(2); o.writeByte(0); o.writeByte(0);
            o.writeShort(15); o.writeShort(15); o.writeByte(16); o.writeByte(16);
            for (int[][] row : cells) for (int[] cell : row) for (int v : cell) o.writeByte(v);
        });
    }

    /**
     * Every cell is {0xFF, 0xFF, 0xFF} except the bottom row, 14, which is {0, 0xFF, 0}. Each cell
     * gets its own array, so editing one cell touches no other.
     */
    static int[][][] emptyMap() {
        int[][][] m = new int[15][15][];
        for (int y = 0; y < 15; y++)
            for (int x = 0; x < 15; x++)
                m[y][x] = y == 14 ? new int[]{0, 0xFF, 0} : new int[]{0xFF, 0xFF, 0xFF};
        return m;
    }

    static void maps() throws IOException {
        int[][][] a = emptyMap();
        // Map a puts {7, 0xFF, 0xFF} cells in row 9 over {1, 0xFF, 0} cells in row 10, at columns
        // 6 to 9.
        for (int x = 6; x <= 9; x++) {
            a[9][x] = new int[]{7, 0xFF, 0xFF};
            a[10][x] = new int[]{1, 0xFF, 0};
        }
        int[][][] b = emptyMap();
        // Map b copies the bottom-row cell into column 8 of rows 12 and 13.
        b[12][8] = new int[]{0, 0xFF, 0};
        b[13][8] = new int[]{0, 0xFF, 0};
        List<byte[]> c = new ArrayList<>();
        c.add(map(a));
        c.add(map(b));
        MakeRes.save("map_0.bin", MakeRes.chunks(c));
        List<byte[]> s = new ArrayList<>();
        // The scroll layer's shorts give 15 and 20, and 300 = 15 x 20 pairs of 0 and 0xFF follow.
        s.add(MakeRes.bytes(o -> {
            o.writeByte(2); o.writeByte(0); o.writeByte(0);
            o.writeShort(15); o.writeShort(20); o.writeByte(16); o.writeByte(16);
            for (int i = 0; i < 300; i++) { o.writeByte(0); o.writeByte(0xFF); }
        }));
        MakeRes.save("scroll_0.bin", MakeRes.chunks(s));
    }

    /** Object rows: type, action, x, y, bounds l, t, r, b, data... (facing = animation = type). */
    static byte[] scene(int[][] objects, int cellX) throws IOException {
        // A 40-bit set with one bit per object type: type t sets bit t & 7 of byte t >> 3. So type
        // 28 sets bit 4 of byte 3, and type 35 sets bit 3 of byte 4. A type of 40 or more would
        // index past the five bytes.
        byte[] flags = new byte[5];
        for (int[] ob : objects) flags[ob[0] >> 3] |= 1 << (ob[0] & 7);
        return MakeRes.bytes(o -> {
            o.writeByte(flags.length);
            o.write(flags);
            o.writeShort(objects.length);
            for (int[] ob : objects) {
                // The type is written twice, per the doc comment as facing and animation. Then
                // come the action as a short and a zero short, then ob[2] to ob[7] as shorts.
                o.writeByte(ob[0]); o.writeByte(ob[0]); o.writeShort(ob[1]); o.writeShort(0);
                for (int i = 2; i < 8; i++) o.writeShort(ob[i]);
                // The extra-value count is ob.length - 8, in one byte, and each value is an int;
                // {28, 0, 136, 223, -8, -24, 8, 0, 0, 1, -600} has three: 0, 1 and -600.
                o.writeByte(ob.length - 8);
                for (int i = 8; i < ob.length; i++) o.writeInt(ob[i]);
            }
            // Five trailing ints: cellX, 11, 0, 0 and -1; 11 matches the fixed start row noted in
            // minimap.
            o.writeByte(5);
            for (int v : new int[]{cellX, 11, 0, 0, -1}) o.writeInt(v);
        });
    }

    static void scenes() throws IOException {
        List<byte[]> c = new ArrayList<>();
        // Scene 0's objects stand at y 223 and x 56, 88, 136, 160, 184 and 232; the tests walk to
        // the same x values for the sign, the statue and the three enemies.
        c.add(scene(new int[][]{
                {32, 0, 56, 223, -8, -32, 8, 0, 0},
                {33, 0, 88, 223, -8, -32, 8, 0},
                {28, 0, 136, 223, -8, -24, 8, 0, 0, 1, -600},
                {28, 0, 160, 223, -8, -24, 8, 0, 0, 2, 0},
                {28, 0, 184, 223, -8, -24, 8, 0, 0, 4, -600},
                {35, 0, 232, 223, -8, -32, 8, 0}}, 0));
        // Scene 1 has cellX 1: a type-35 object at x 8 with action 2, a type-34 at 56 where
        // TravelTest uses the statue, a type-28 at 90 and a larger type-30 at 192.
        c.add(scene(new int[][]{
                {35, 2, 8, 223, -8, -32, 8, 0},
                {34, 0, 56, 223, -8, -32, 8, 0},
                {28, 0, 90, 223, -8, -24, 8, 0, 0, 0, -301},
                {30, 0, 192, 223, -16, -40, 16, 0, 1, 3}}, 1));
        MakeRes.save("scene.bin", MakeRes.chunks(c));
    }

    /** One animation record: a frame with rects (and the module of a sprite), then the actions. */
    static byte[] anim(int attach, int[] points, boolean module, int[] dxy, int[] vis, int[] col, int[] atk,
                       int[] durations, int[] mech1) throws IOException {
        // If module is true, dxy must be non-null; the callers pass sp != null for module and a
        // non-null dxy exactly then. Each duration is shifted left 8 into a short, so a duration
        // of 256 or more loses bits.
        return MakeRes.bytes(o -> {
            o.writeByte(0); o.writeByte(attach); o.writeShort(1);
            o.writeByte(module ? 1 : 0);
            if (module) { o.writeByte(0); o.writeByte(0); o.writeByte(dxy[0]); o.writeByte(dxy[1]); }
            for (int[] r : new int[][]{vis, col, atk}) for (int v : r) o.writeByte(v);
            for (int v : points) o.writeByte(v);
            o.writeShort(40);
            for (int a = 0; a < 40; a++) {
                o.writeByte(1);
                o.writeShort(durations[a] << 8);
                o.writeInt(0); o.writeInt(mech1[a]); o.writeInt(0); o.writeInt(0); o.writeInt(0);
            }
        });
    }

    static int[] fill(int v) { int[] a = new int[40]; java.util.Arrays.fill(a, v); return a; }

    static void animations() throws IOException {
        // Sprites: animation id -> {w, h, dx, dy, colour}.
        java.util.Map<Integer, int[]> sprites = new java.util.TreeMap<>();
        sprites.put(0, new int[]{24, 8, 0, -4, 0xFFFFFFFF});
        sprites.put(1, new int[]{24, 8, 0, -4, 0xFFE0E0E0});
        sprites.put(5, new int[]{48, 8, 0, -8, 0xFF4060FF});
        sprites.put(22, new int[]{12, 28, -6, -28, 0xFF20C020});
        sprites.put(28, new int[]{16, 24, -8, -24, 0xFFD02020});
        sprites.put(30, new int[]{32, 40, -16, -40, 0xFFA020C0});
        sprites.put(32, new int[]{12, 20, -6, -20, 0xFF906030});
        sprites.put(33, new int[]{16, 24, -8, -24, 0xFFE0E020});
        sprites.put(34, new int[]{16, 24, -8, -24, 0xFF20E0E0});
        sprites.put(35, new int[]{4, 28, -2, -28, 0xFF208020});
        sprites.put(51, new int[]{8, 8, -4, -8, 0xFFFF80C0});
        sprites.put(90, new int[]{8, 8, -4, -8, 0xFFFFC000});
        // generic and body are the default visible and collision rects; none writes four zeros
        // where a record has no such rect.
        int[] generic = {-8, -32, 8, 0}, body = {-6, -28, 6, 0}, none = {0, 0, 0, 0};
        List<byte[]> recs = new ArrayList<>();
        // One record per id from 0 to 92, so a record's chunk index equals its animation id; ids
        // without a sprite get no module.
        for (int id = 0; id < 93; id++) {
            int[] sp = sprites.get(id);
            int[] dxy = sp == null ? null : new int[]{sp[2], sp[3]};
            int[] dur = fill(1), mech = fill(0);
            // Id 22 is the only record with attach points, three x, y pairs to match attach 3. It
            // also sets its own durations for actions 3, 7, 9, 11 to 15 and 20.
            if (id == 22) {
                dur[15] = 6; dur[11] = dur[12] = dur[13] = 4; dur[9] = 8;
                dur[3] = dur[7] = dur[14] = dur[20] = 2;
                recs.add(anim(3, new int[]{0, -14, 0, -28, 14, -14}, true, dxy, generic, body, none, dur, mech));
            } else if (id == 0 || id == 1) {
                dur[0] = 6;
                int[] r = {0, -12, 24, 12};
                recs.add(anim(0, new int[0], true, dxy, r, none, r, dur, mech));
            } else if (id == 5) {
                dur[0] = 6; dur[1] = 3;
                int[] r = {0, -20, 48, 12};
                recs.add(anim(0, new int[0], true, dxy, r, none, r, dur, mech));
            } else if (id == 28) {
                int[] r = {-8, -24, 8, 0};
                recs.add(anim(0, new int[0], true, dxy, r, r, r, dur, mech));
            } else if (id == 30) {
                int[] r = {-16, -40, 16, 0};
                mech[0] = 512;
                recs.add(anim(0, new int[0], true, dxy, r, r, r, dur, mech));
            } else {
                recs.add(anim(0, new int[0], sp != null, dxy, generic, body, none, dur, mech));
            }
        }
        MakeRes.save("animation.bin", MakeRes.chunks(recs));

        List<byte[]> gfx = new ArrayList<>();
        List<String> names = new ArrayList<>();
        names.add("blank");
        // blank.mi is name 0, so the first sprite gets name index 1.
        MakeRes.save("blank.mi", MakeRes.mi(1, 1, new int[]{0}, new byte[1]));
        for (int id = 0; id < 93; id++) {
            int[] sp = sprites.get(id);
            // slot is id * 5, written as a short, at most 460 here. name is the index the sprite's
            // name gets once added just below.
            final int slot = id * 5, name = names.size();
            if (sp != null) {
                names.add("spr_" + id);
                MakeRes.miImage("spr_" + id, sp[0], sp[1], sp[4], null);
            }
            gfx.add(MakeRes.bytes(o -> {
                o.writeByte(1); o.writeByte(0); o.writeShort(slot);
                // An id without a sprite writes zero counts and name 0. A sprite writes one entry
                // with its name index, width and height as single bytes, so each of these must
                // stay under 256.
                o.writeShort(sp == null ? 0 : 1); o.writeByte(sp == null ? 0 : name);
                o.writeShort(sp == null ? 0 : 1);
                if (sp != null) { o.writeByte(sp[0]); o.writeByte(sp[1]); }
            }));
        }
        List<byte[]> nameChunks = new ArrayList<>();
        // Each name becomes its own writeUTF chunk.
        for (String n : names) nameChunks.add(MakeRes.bytes(o -> o.writeUTF(n)));
        byte[] table = MakeRes.chunks(gfx), nameTable = MakeRes.chunks(nameChunks);
        // gfxdata.bin is two chunk files back to back: the per-animation table, then the name
        // table starting right after its last chunk.
        byte[] all = new byte[table.length + nameTable.length];
        System.arraycopy(table, 0, all, 0, table.length);
        System.arraycopy(nameTable, 0, all, table.length, nameTable.length);
        MakeRes.save("gfxdata.bin", all);
    }

    /** A prop: id, name, score, tick, count, active, then the non-zero arrays as index, values. */
    static byte[] prop(int id, String name, int score, int tick, int count, boolean active, Object... arrays)
            throws IOException {
        return MakeRes.bytes(o -> {
            // Each prop writes its id, name, a zero byte, score, tick, count and 9. Then come
            // arrays 1 to 18, each a count byte and count values: arrays 6 to 10 and 15 are bytes,
            // the rest shorts.
            o.writeShort(id); o.writeUTF(name); o.writeByte(0);
            o.writeShort(score); o.writeShort(tick); o.writeByte(count); o.writeByte(9);
            for (int a = 1; a <= 18; a++) {
                // An array that is not named gets count zeros. A named array is written in full
                // under the count byte, so its length must equal count by hand.
                int[] v = new int[count];
                // arrays alternates index and int[]; if an index repeats, the last pair wins.
                for (int i = 0; i < arrays.length; i += 2) if ((Integer) arrays[i] == a) v = (int[]) arrays[i + 1];
                boolean isByte = (a >= 6 && a <= 10) || a == 15;
                o.writeByte(count);
                for (int x : v) { if (isByte) o.writeByte(x); else o.writeShort(x); }
            }
            // After the arrays come the active flag, count false flags and an empty string.
            o.writeBoolean(active);
            o.writeByte(count);
            for (int i = 0; i < count; i++) o.writeBoolean(false);
            o.writeUTF("");
        });
    }

    static void props() throws IOException {
        // Array indexes for prop: DEF is array 2 and PRICE array 18; FIRE, ICE and POISON are 6 to
        // 8, which prop writes as bytes.
        final int ATK = 1, DEF = 2, MAG_PCT = 4, FIRE = 6, ICE = 7, POISON = 8, MAXHP = 11, MAXMP = 12,
                HEAL = 13, MP = 14, COST = 16, PRICE = 18;
        List<byte[]> p = new ArrayList<>();
        // Eight consumables form the first group, Potion to Cure; Potion heals 50 for a PRICE of
        // 10, the numbers ShopTest expects.
        p.add(prop(0, "Potion", 0, 1001, 1, false, HEAL, new int[]{50}, PRICE, new int[]{10}));
        p.add(prop(1, "Ether", 0, 0, 1, false, MP, new int[]{30}, PRICE, new int[]{10}));
        p.add(prop(2, "Power", 0, 0, 1, false, ATK, new int[]{1}, PRICE, new int[]{30}));
        p.add(prop(3, "Guard", 0, 0, 1, false, DEF, new int[]{1}, PRICE, new int[]{30}));
        p.add(prop(4, "Life", 0, 0, 1, false, MAXHP, new int[]{10}, PRICE, new int[]{30}));
        p.add(prop(5, "Mind", 0, 0, 1, false, MAXMP, new int[]{10}, PRICE, new int[]{30}));
        p.add(prop(6, "Shield", 0, 0, 1, false, PRICE, new int[]{20}));
        p.add(prop(7, "Cure", 0, 0, 1, false, PRICE, new int[]{10}));
        String[] skills = {"DblJump", "Dash", "Breaker", "Deflect", "Radar", "Numbers", "Scan", "Opener", "Regen"};
        for (int i = 0; i < 9; i++) p.add(prop(100 + i, skills[i], 0, 0, 1, false, PRICE, new int[]{30}));
        p.add(prop(200, "None", 0, 0, 1, false));
        // Cloth and Sword have two levels, count 2 and active true, with PRICE 0 for level 1 and
        // 80 for level 2; ShopTest's upgrade takes gold from 100 to 20.
        p.add(prop(300, "Cloth", 0, 0, 2, true, DEF, new int[]{3, 6}, PRICE, new int[]{0, 80}));
        p.add(prop(301, "Mail", 0, 1001, 1, false, DEF, new int[]{8}, FIRE, new int[]{30}, ICE, new int[]{30},
                POISON, new int[]{30}, PRICE, new int[]{120}));
        p.add(prop(400, "Sword", 0, 0, 2, true, ATK, new int[]{5, 10}, PRICE, new int[]{0, 80}));
        p.add(prop(401, "Axe", 0, 0, 1, false, ATK, new int[]{12}, PRICE, new int[]{120}));
        p.add(prop(500, "Bolt", 0, 0, 2, false, MAG_PCT, new int[]{50, 100}, COST, new int[]{10, 10},
                PRICE, new int[]{50, 80}));
        p.add(prop(600, "Gold", 0, 1001, 1, false, PRICE, new int[]{500}));
        p.add(prop(700, "None", 0, 0, 1, false));
        // Group sizes in prop order: 8 items, 9 skills, then None, Cloth and Mail, Sword and Axe,
        // Bolt, Gold and the last None. They sum to 25, the number of props written, so adding a
        // prop means updating its group here too.
        int[] sizes = {8, 9, 1, 2, 2, 1, 1, 1};
        MakeRes.save("propdata.bin", MakeRes.bytes(o -> {
            o.writeShort(sizes.length);
            for (int s : sizes) o.writeShort(s);
            for (byte[] b : p) o.write(b);
        }));
    }
}
