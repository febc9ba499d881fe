/*
 * Generates the game's data tables and menu art under src/main/assets, writing numbers as
 * big-endian shorts and texts with writeUTF through DataOutputStream. writeTables turns the Object
 * arrays into length-prefixed short lists. writeMenu draws every picture through sprite(), whose
 * index is used in frame parts and page layouts. Only after all pictures are registered does it
 * pack them into one atlas and fill in their positions, so defs is complete before menu0.png and
 * menu.bin are written. sprites, defs and grid are static and only grow, so a second writeMenu
 * would add every sprite again.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes the item, character, stage, skill and menu tables and the menu art (placeholders) into
 * src/main/assets. Run from the repository root: java tools/MenuAssets.java
 */
public class MenuAssets {
    static final String OUT = "src/main/assets/";

    // ---------------------------------------------------------------- tables

    /** Items: name, description, stats 0..9 (row 4 = upgrade pairs {type, value}). */
    static final Object[][] ITEMS = {
        // name, description, upgrades, slot (stat 6), value label (7), price (9)
        {"回春药", "恢复50点生命。", new int[] {2, 50}, -1, 50, 30},
        {"大回春药", "恢复一半的生命。", new int[] {2, -50}, -1, 50, 60},
        {"灵气丹", "恢复40点灵力。", new int[] {3, 40}, -1, 40, 30},
        {"聚灵丹", "恢复全部灵力。", new int[] {3, -100}, -1, 100, 80},
        {"长刀", "主手的武器，刀身细长。", new int[0], -1, 0, 0},
        {"短刃", "副手的短刀，出手快。", new int[0], -1, 0, 0},
        {"头巾", "挡住额前的汗水。", new int[0], 0, 0, 0},
        {"皮甲", "轻便的皮制护甲。第2级获得。", new int[0], 1, 0, 0},
        {"护腕", "保护手腕的铁环。第3级获得。", new int[0], 2, 0, 0},
        {"轻靴", "适合奔跑的靴子。", new int[0], 3, 0, 0},
    };

    /** Characters: name, description, stats 0..5 (positive flat, negative percent), 6 soul %, 7 experience %. */
    static final Object[][] CHARACTERS = {
        {"影", "一起奔跑的同伴。&力量+3，生命+20。", new int[] {3, 0, 20, 0, 0, 0, 0, 0, 0}},
        {"岚", "擅长收集魂的同伴。&生命+10%，灵力+10，魂+20%。", new int[] {0, 0, -10, 10, 0, 0, -20, 0, 0}},
        {"雷", "尚未加入的同伴。", new int[] {5, 0, 0, 0, 0, 0, 0, 0, 0}},
        {"雪", "尚未加入的同伴。", new int[] {0, 5, 0, 0, 0, 0, 0, 0, 0}},
        {"焰", "尚未加入的同伴。", new int[] {0, 0, 0, 20, 0, 0, 0, 0, 0}},
        {"月", "尚未加入的同伴。", new int[] {0, 0, 0, 0, 5, 0, 0, 0, 0}},
        {"星", "尚未加入的同伴。", new int[] {0, 0, 0, 0, 0, 5, 0, 0, 0}},
        {"风", "尚未加入的同伴。", new int[] {0, 0, 30, 0, 0, 0, 0, 0, 0}},
        {"林", "尚未加入的同伴。", new int[] {0, 0, 0, 0, 0, 0, 0, -20, 0}},
        {"山", "尚未加入的同伴。", new int[] {0, 8, 0, 0, 0, 0, 0, 0, 0}},
        {"海", "尚未加入的同伴。", new int[] {0, 0, 0, -10, 0, 0, 0, 0, 0}},
        {"云", "尚未加入的同伴。", new int[] {0, 0, 0, 0, 0, 0, -10, 0, 0}},
    };

    /** Levels 1..10: base stats 0..5 and the experience that ends the level (the last is out of reach). */
    static final int[] THRESHOLDS = {100, 250, 450, 700, 1000, 1400, 1900, 2500, 3200, 32767};

    /** Skills: name, cost, required skill, modifiers {index, value}. Two rows of six; 0 and 6 start open. */
    static final Object[][] SKILLS = {
        {"疾行", 0, -1, new int[] {5, 2}},
        {"强身", 30, 0, new int[] {2, 20}},
        {"铁骨", 60, 1, new int[] {1, 3}},
        {"韧体", 90, 2, new int[] {9, 10}},
        {"猛击", 120, 3, new int[] {0, 5}},
        {"刚体", 200, 4, new int[] {9, 20}},
        {"凝神", 0, -1, new int[] {3, 10}},
        {"聚气", 30, 6, new int[] {3, 20}},
        {"灵动", 60, 7, new int[] {4, 3}},
        {"灵泉", 90, 8, new int[] {10, 10}},
        {"敏捷", 120, 9, new int[] {12, 10}},
        {"通灵", 200, 10, new int[] {10, 20}},
    };
    /**
     * Indexed by a skill's modifier index: 0 to 5 are flat, 7 to 12 are the same stats as
     * percentages (writeTables adds % from 7 on), and 6 is blank. The 13 entries match the length
     * of each skill's modifier list.
     */
    static final String[] MODIFIER_NAMES = {"力量", "防御", "生命上限", "灵力上限", "幸运", "速度", "",
        "力量", "防御", "生命上限", "灵力上限", "幸运", "速度"};

    static void writeTables() throws IOException {
        // items.bin holds all item texts, then the count again, then 10 columns per item, each a
        // length-prefixed short list. The first item writes {0}, {0}, {0}, {0}, {2, 50}, {0},
        // {-1}, {50}, {0}, {30}.
        DataOutputStream out = open("items.bin");
        out.writeShort(ITEMS.length);
        for (Object[] item : ITEMS) writeTexts(out, (String) item[0], (String) item[1]);
        out.writeShort(ITEMS.length);
        for (Object[] item : ITEMS) {
            int[] upgrades = (int[]) item[2];
            out.writeShort(10);
            for (int col = 0; col < 10; col++) {
                // Items without upgrades write {0, 0}, so column 4 is never empty.
                if (col == 4) shorts(out, upgrades.length > 0 ? upgrades : new int[] {0, 0});
                else shorts(out, col == 6 ? (Integer) item[3] : col == 7 ? (Integer) item[4] : col == 9 ? (Integer) item[5] : 0);
            }
        }
        out.close();

        out = open("characters.bin");
        out.writeShort(CHARACTERS.length);
        for (Object[] c : CHARACTERS) writeTexts(out, (String) c[0], (String) c[1]);
        out.writeShort(CHARACTERS.length);
        for (Object[] c : CHARACTERS) {
            int[] stats = (int[]) c[2];
            out.writeShort(stats.length);
            for (int v : stats) shorts(out, v);
        }
        out.close();

        // One stage: col 6 main and off item, 7 equipment, 9 party members; the others empty.
        out = open("stages.bin");
        out.writeShort(1);
        out.writeShort(10);
        for (int col = 0; col < 10; col++) {
            // These are indexes into ITEMS (4 and 5, then 6 and 9) and CHARACTERS (0 and 1).
            shorts(out, col == 6 ? new int[] {4, 5} : col == 7 ? new int[] {6, 9} : col == 9 ? new int[] {0, 1} : new int[0]);
        }
        // Then one table of 11 level rows, 0 to 10; row 0 repeats level 1 through Math.max.
        out.writeShort(1);
        out.writeShort(THRESHOLDS.length + 1);
        for (int level = 0; level <= THRESHOLDS.length; level++) {
            // Level 3, for example, writes {14}, {12}, {120}, {60}, {8}, {13}, {450}, {8}: six
            // base stats, its threshold and item 8, whose text names level 3.
            int l = Math.max(level, 1);
            // col 0 力量 (params 5), 1 防御 (6), 2 生命上限, 3 灵力上限, 4 幸运 (8), 5 速度 (7)
            int[][] cols = {{8 + 2 * l}, {6 + 2 * l}, {90 + 10 * l}, {45 + 5 * l}, {5 + l}, {10 + l},
                {THRESHOLDS[l - 1]}, l == 2 ? new int[] {7} : l == 3 ? new int[] {8} : new int[0]};
            out.writeShort(cols.length);
            for (int[] col : cols) shorts(out, col);
        }
        out.close();

        // Per skill: one text, the cost, the required skill, four neighbours and 13 modifiers.
        out = open("skills.bin");
        out.writeShort(SKILLS.length);
        for (int i = 0; i < SKILLS.length; i++) {
            Object[] s = SKILLS[i];
            int[] mod = (int[]) s[3];
            int cost = (Integer) s[1];
            // The text is the name, modifier and value (with % from index 7), then after & either
            // the cost and the required skill's name, or the starting-skill note. Only skills with
            // a cost read SKILLS[s[2]], so the two starting skills' -1 is never used as an index.
            out.writeUTF(s[0] + "：" + MODIFIER_NAMES[mod[0]] + (mod[0] >= 7 ? "+" + mod[1] + "%" : "+" + mod[1])
                + (cost > 0 ? "&需" + cost + "魂，先解锁" + SKILLS[(Integer) s[2]][0] : "&初始技能"));
            out.writeShort(cost);
            out.writeShort((Integer) s[2]);
            int col = i % 6, row = i / 6;
            // Neighbours are {left, right, up, down} on the 6 x 2 grid, with -1 past an edge:
            // skill 6, column 0 of row 1, gets {-1, 7, 0, -1}.
            shorts(out, new int[] {col > 0 ? i - 1 : -1, col < 5 ? i + 1 : -1, row > 0 ? i - 6 : -1, row < 1 ? i + 6 : -1});
            int[] modifiers = new int[13];
            modifiers[mod[0]] = mod[1];
            shorts(out, modifiers);
        }
        out.close();
    }

    /**
     * The stream is unbuffered; each one is closed by hand once its table is written.
     */
    static DataOutputStream open(String name) throws IOException {
        return new DataOutputStream(new FileOutputStream(OUT + name));
    }

    /**
     * A text record: count 2, then the name and the description, each a list of one string.
     */
    static void writeTexts(DataOutputStream out, String name, String description) throws IOException {
        out.writeShort(2);
        out.writeShort(1);
        out.writeUTF(name);
        out.writeShort(1);
        out.writeUTF(description);
    }

    /**
     * Writes the length, then the values; writeShort keeps only the low 16 bits, so every value
     * must fit a short.
     */
    static void shorts(DataOutputStream out, int... values) throws IOException {
        out.writeShort(values.length);
        for (int v : values) out.writeShort(v);
    }

    public static void main(String[] args) throws IOException {
        new File(OUT).mkdirs();
        writeTables();
        writeMenu();
    }

    // ---------------------------------------------------------------- menu art and layout

    /** The page design, centred on the screen by MenuScreen.load. */
    static final int W = 320, H = 470;
    /**
     * The shelf width; every sprite made here is narrower, so each fits on a shelf.
     */
    static final int ATLAS_W = 512;
    /**
     * sprites and defs run in step, with index i the same sprite in both. A def is {0, x, y, w,
     * h}, with x and y left at 0 until writeMenu packs the atlas.
     */
    static final List<BufferedImage> sprites = new ArrayList<>();
    static final List<int[]> defs = new ArrayList<>();
    /** frameParts[a][b][c] = parts {def, x, y}; x, y are from the frame's centre. */
    static final int[][][][] grid = new int[10][16][32][];

    /** Adds one sprite, returns its def index. */
    static int sprite(BufferedImage image) {
        // Every call adds an atlas entry, so a picture used twice is made once and its index kept,
        // as quarter, lit, missing, slot, cell and link are.
        sprites.add(image);
        defs.add(new int[] {0, 0, 0, image.getWidth(), image.getHeight()});
        return defs.size() - 1;
    }

    static void frame(int a, int b, int c, int... parts) {
        grid[a][b][c] = parts;
    }

    /** A part placed at design rect x, y, w, h of a frame drawn on the page centre. */
    static int[] at(int def, int x, int y) {
        // Turns a top-left design position into the sprite centre's offset from the page centre: a
        // 160 x 235 quarter at 0,0 gives {def, 80 - 160, 117 - 235} = {def, -80, -118}.
        int[] d = defs.get(def);
        return new int[] {def, x + (d[3] >> 1) - W / 2, y + (d[4] >> 1) - H / 2};
    }

    static int[] concat(int[]... parts) {
        int n = 0;
        for (int[] p : parts) n += p.length;
        int[] all = new int[n];
        n = 0;
        for (int[] p : parts) {
            System.arraycopy(p, 0, all, n, p.length);
            n += p.length;
        }
        return all;
    }

    static Graphics2D paint(BufferedImage image) {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return g;
    }

    /** A filled box with a 2 px border (border -1: none) and a centred word (null: none). */
    static BufferedImage box(int w, int h, int fill, int border, String word, int ink) {
        // Colours are 0xRRGGBB; new Color(int) ignores the top byte, so boxes are opaque.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = paint(image);
        g.setColor(new Color(fill));
        g.fillRect(0, 0, w, h);
        if (border >= 0) {
            g.setColor(new Color(border));
            g.setStroke(new BasicStroke(2));
            // The 2 px stroke is centred on the path, so this rectangle paints the outer two
            // pixels on every side.
            g.drawRect(1, 1, w - 2, h - 2);
        }
        if (word != null) {
            g.setColor(new Color(ink));
            int size = Math.min(14, h - 6);
            // Tries sizes from min(14, h - 6) down until the word fits in w - 4. size-- runs after
            // the font is set, so the font checked is the one kept.
            do g.setFont(new Font("DejaVu Sans", Font.BOLD, size--));
            while (g.getFontMetrics().stringWidth(word) > w - 4);
            FontMetrics m = g.getFontMetrics();
            g.drawString(word, (w - m.stringWidth(word)) / 2, (h - m.getHeight()) / 2 + m.getAscent());
        }
        g.dispose();
        return image;
    }

    static BufferedImage circle(int d, int fill, int border) {
        BufferedImage image = new BufferedImage(d, d, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = paint(image);
        g.setColor(new Color(border));
        // The border colour fills the whole disc; the fill, 4 px smaller, leaves a 2 px ring.
        g.fillOval(0, 0, d, d);
        g.setColor(new Color(fill));
        g.fillOval(2, 2, d - 4, d - 4);
        g.dispose();
        return image;
    }

    static BufferedImage arrow(int w, int h, boolean right, int fill) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = paint(image);
        g.setColor(new Color(fill));
        g.fillPolygon(right ? new int[] {2, w - 2, 2} : new int[] {w - 2, 2, w - 2}, new int[] {2, h / 2, h - 2}, 3);
        g.dispose();
        return image;
    }

    /** 5x7 pixel glyphs of 0-9 / + -, in MenuScreen.glyphChars order. */
    static final String[] FONT = {
        ".###.#...##..###.#.###..##...#.###.", // 0
        "..#...##....#....#....#....#...###.", // 1
        ".###.#...#....#...#...#...#...#####", // 2
        "####.....#....#.###.....#....#####.", // 3
        "...#...##..#.#.#..#.#####...#....#.", // 4
        "######....####.....#....##...#.###.", // 5
        "..##..#...#....####.#...##...#.###.", // 6
        "#####....#...#...#...#....#....#...", // 7
        ".###.#...##...#.###.#...##...#.###.", // 8
        ".###.#...##...#.####....#...#..##..", // 9
        "....#....#...#...#...#...#....#....", // /
        ".......#....#..#####..#....#.......", // +
        "...............#####...............", // -
    };

    static final String GLYPHS = "0123456789/+-";

    /** A digit font glyph: the pixel font below 10 px, else a bold font with a dark outline. */
    static BufferedImage glyph(int k, int w, int h, int ink) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // From 10 px up, a bold monospace font is shrunk from h + 6 until '0' fits w wide and h -
        // 1 high; every digit uses the measures of '0'.
        if (h >= 10) {
            Graphics2D g = paint(image);
            int size = h + 6;
            do g.setFont(new Font("DejaVu Sans Mono", Font.BOLD, size--));
            while (g.getFontMetrics().charWidth('0') > w || g.getFont().createGlyphVector(
                g.getFontRenderContext(), "0").getVisualBounds().getHeight() > h - 1);
            String c = GLYPHS.substring(k, k + 1);
            FontMetrics m = g.getFontMetrics();
            int x = (w - m.charWidth('0')) / 2;
            // Puts the visual box of '0' halfway down the image.
            int y = (int) Math.round((h + g.getFont().createGlyphVector(g.getFontRenderContext(), "0").getVisualBounds().getHeight()) / 2);
            g.setColor(Color.BLACK);
            // Black copies 1 px left, right, up and down under the ink copy give a 1 px outline.
            for (int d = 0; d < 4; d++) g.drawString(c, x + (d == 0 ? -1 : d == 1 ? 1 : 0), y + (d == 2 ? -1 : d == 3 ? 1 : 0));
            g.setColor(new Color(ink));
            g.drawString(c, x, y);
            g.dispose();
            return image;
        }
        // Below 10 px, the 5 x 7 pattern is scaled by a whole number of at least 1 and centred.
        // The 6 x 7 glyphs of mode 8 get scale min(5 / 5, 7 / 7) = 1, so no outline pass runs.
        int scale = Math.max(1, Math.min((w - 1) / 5, h / 7));
        int ox = (w - 5 * scale) / 2, oy = (h - 7 * scale) / 2;
        String bits = FONT[k];
        boolean outline = scale > 1;
        for (int pass = outline ? 0 : 1; pass < 2; pass++) {
            for (int i = 0; i < 35 && i < bits.length(); i++) {
                if (bits.charAt(i) != '#') continue;
                int x = ox + (i % 5) * scale, y = oy + (i / 5) * scale;
                // Pattern index i is column i % 5 of row i / 5. Pass 0 paints each lit cell 1 px
                // larger all round in black and pass 1 paints the cell in ink, so black stays only
                // around the glyph.
                for (int dy = -1 + pass; dy < scale + 1 - pass; dy++) {
                    for (int dx = -1 + pass; dx < scale + 1 - pass; dx++) {
                        if (x + dx >= 0 && x + dx < w && y + dy >= 0 && y + dy < h) {
                            image.setRGB(x + dx, y + dy, pass == 0 ? 0xFF000000 : 0xFF000000 | ink);
                        }
                    }
                }
            }
        }
        return image;
    }

    /** Four copies of one quarter cover the page. */
    static int[] background(int colour) {
        // One 160 x 235 sprite placed four times covers the page.
        int quarter = sprite(box(W / 2, H / 2, colour, -1, null, 0));
        return concat(at(quarter, 0, 0), at(quarter, W / 2, 0), at(quarter, 0, H / 2), at(quarter, W / 2, H / 2));
    }

    static int[] row(int x, int y, int w, int h) {
        return new int[] {0, x, y, w, h};
    }

    static final int NAVY = 0x1C2A44, CREAM = 0xF4EDD8, WHITE = 0xFFFFFF, DARK = 0x202020;

    static void writeMenu() throws IOException {
        int[][][] pages = new int[8][][];

        // Status page (2): five tabs and two arrows; frame (1,1,t) is the page with tab t lit.
        int[][] status = new int[8][];
        status[0] = row(0, 0, W, H);
        for (int t = 0; t < 5; t++) status[t + 1] = row(24 + t * 55, 6, 52, 28);
        status[6] = row(2, 6, 20, 28);
        status[7] = row(298, 6, 20, 28);
        pages[0] = status;
        int[] page = background(NAVY);
        // The highlight is 6 px larger than a tab each way and placed 3 px up and left, so it
        // shows as a 3 px rim: tab 0 at 24,6 puts it at 21,3.
        int lit = sprite(box(58, 34, 0xFFD040, -1, null, 0));
        String[] tabs = {"STATS", "SKILLS", "ITEMS", "TEAM", "GEAR"};
        int[] tabColours = {0x4A78C0, 0x8A4AC0, 0x3A9A5A, 0xC0703A, 0x707888};
        for (int t = 0; t < 5; t++) {
            // Group 1, list 1, frame t is the whole page with tab t lit. The tab pictures sit in
            // list 6, one per tab, centred on their frame.
            frame(1, 1, t, concat(page, at(lit, status[t + 1][1] - 3, status[t + 1][2] - 3)));
            frame(1, 6, t, sprite(box(52, 28, tabColours[t], 0x101010, tabs[t], WHITE)), 0, 0);
        }
        frame(1, 14, 0, sprite(arrow(20, 28, false, 0xC8D0E0)), 0, 0);
        frame(1, 14, 1, sprite(arrow(20, 28, true, 0xC8D0E0)), 0, 0);

        // Stats (14): value rows, bars under rows 2, 4, 6 (the unfilled part is painted black).
        int[][] stats = new int[12][];
        stats[0] = row(0, 0, 0, 0);
        for (int i = 0; i < 3; i++) {
            stats[1 + 2 * i] = row(80, 52 + 40 * i, 220, 14);
            stats[2 + 2 * i] = row(80, 68 + 40 * i, 220, 12);
        }
        for (int i = 0; i < 5; i++) stats[7 + i] = row(80, 180 + 24 * i, 80, 16);
        pages[1] = stats;
        String[] statNames = {"HP", "MP", "EXP", "ATK", "DEF", "SPD", "LUK", "LV"};
        int[] bars = {0xD04040, 0x4080E0, 0x40C060};
        int[] statsPanel = new int[0];
        for (int i = 0; i < 8; i++) {
            // Labels of the three bar values go at 58, 98 and 138. The other five follow rows 7 to
            // 11, so label 3 sits at stats[7]'s 180 and label 7 at stats[11]'s 276.
            int y = i < 3 ? 58 + 40 * i : stats[4 + i][2];
            statsPanel = concat(statsPanel, at(sprite(box(56, 16, 0x34486C, -1, statNames[i], WHITE)), 16, y));
        }
        for (int i = 0; i < 3; i++) statsPanel = concat(statsPanel, at(sprite(box(220, 12, bars[i], -1, null, 0)), 80, 68 + 40 * i));
        frame(1, 2, 0, statsPanel);

        // Cards (15): 12 cards four a row, the name and the scrolling text.
        int[][] cards = new int[15][];
        cards[0] = row(0, 0, 0, 0);
        // 66 px cards on a 74 px pitch, four a row: card 5 is at 90,122.
        for (int i = 0; i < 12; i++) cards[i + 1] = row(16 + (i % 4) * 74, 48 + (i / 4) * 74, 66, 66);
        cards[13] = row(20, 276, 280, 24);
        cards[14] = row(24, 308, 272, 146);
        pages[2] = cards;
        frame(1, 5, 0, at(sprite(box(280, 152, 0x141E32, 0x3A5070, null, 0)), 20, 305));
        int missing = sprite(box(66, 66, 0x2E3440, 0x555C68, "?", 0x9098A8));
        for (int i = 0; i < 12; i++) {
            // Card i has frame 1 + 2i, its own coloured card, and frame 2 + 2i, the shared '?'
            // card. Hues step by twelfths, and & 0xFFFFFF drops HSBtoRGB's alpha byte.
            frame(1, 5, 1 + 2 * i, sprite(box(66, 66, Color.HSBtoRGB(i / 12f, 0.5f, 0.9f) & 0xFFFFFF, WHITE,
                String.valueOf((char) ('A' + i)), DARK)), 0, 0);
            frame(1, 5, 2 + 2 * i, missing, 0, 0);
        }

        // Skills (17): two rows of six cells, the souls, the name and the description.
        int[][] skills = new int[16][];
        skills[0] = row(0, 0, 0, 0);
        // 44 px cells on a 50 px pitch sit in rows at y 110 and 174; the 4 px link bars at 130 and
        // 194 run through each row's middle.
        for (int i = 0; i < 12; i++) skills[i + 1] = row(12 + (i % 6) * 50, 110 + (i / 6) * 64, 44, 44);
        skills[13] = row(150, 50, 160, 24);
        skills[14] = row(20, 250, 280, 24);
        skills[15] = row(26, 284, 268, 102);
        pages[3] = skills;
        int link = sprite(box(300, 4, 0x5A6A8A, -1, null, 0));
        frame(1, 3, 0, concat(at(sprite(box(120, 24, 0x34486C, -1, "SOULS", WHITE)), 16, 50),
            at(link, 10, 130), at(link, 10, 194), at(sprite(box(280, 110, CREAM, 0x8A7A50, null, 0)), 20, 280)));
        frame(1, 3, 1, sprite(box(44, 44, 0x505560, 0x30343A, "LOCK", 0xB0B0B0)), 0, 0);
        frame(1, 3, 2, sprite(box(44, 44, 0xF0C040, WHITE, "OPEN", 0x402000)), 0, 0);

        // Items (21) and details (20): four list slots, the scroll track, the description box.
        int[][] items = new int[7][];
        items[0] = row(0, 0, 0, 0);
        for (int i = 0; i < 4; i++) items[i + 1] = row(20, 56 + 40 * i, 256, 34);
        items[5] = row(286, 56, 16, 154);
        items[6] = row(26, 234, 268, 102);
        pages[4] = items;
        // Pages 4 and 6 share one array, so both get the same rows.
        pages[6] = items;
        int slot = sprite(box(256, 34, 0xDDE4F0, 0x8090A8, null, 0));
        int[] itemPanel = concat(at(sprite(box(16, 154, 0x404858, -1, null, 0)), 286, 56),
            at(sprite(box(280, 110, CREAM, 0x8A7A50, null, 0)), 20, 230));
        for (int i = 0; i < 4; i++) itemPanel = concat(itemPanel, at(slot, 20, 56 + 40 * i));
        frame(1, 4, 0, itemPanel);
        frame(1, 4, 1, sprite(box(256, 34, 0xFFD860, 0xC08000, null, 0)), 0, 0);
        frame(1, 8, 3, sprite(box(16, 154, 0xE08030, -1, null, 0)), 0, 0);

        // Confirm popup: three options over the item list.
        int[][] confirm = new int[3][];
        // Three 30 px options sit 34 px apart from y 178; the 200 x 118 popup at 60,168 leaves 10
        // px round them.
        for (int i = 0; i < 3; i++) confirm[i] = row(70, 178 + 34 * i, 180, 30);
        pages[5] = confirm;
        frame(1, 8, 2, at(sprite(box(200, 118, 0x2A1830, 0xE0C0FF, null, 0)), 60, 168));

        // Shop (18): souls, eight slots, name, price, description, owned count, two arrows.
        int[][] shop = new int[15][];
        shop[0] = row(150, 18, 160, 28);
        // Eight 60 px slots on a 72 px pitch; the 64 px cell art below sits 2 px up and left of
        // each, framing it.
        for (int i = 0; i < 8; i++) shop[i + 1] = row(22 + (i % 4) * 72, 64 + (i / 4) * 72, 60, 60);
        shop[9] = row(20, 214, 280, 24);
        shop[10] = row(20, 240, 280, 24);
        shop[11] = row(26, 276, 268, 92);
        shop[12] = row(110, 384, 100, 20);
        shop[13] = row(2, 110, 18, 28);
        shop[14] = row(300, 110, 18, 28);
        pages[7] = shop;
        int[] shopPanel = concat(background(0x1E3A2A), at(sprite(box(70, 28, 0x3A6A4A, WHITE, "SHOP", WHITE)), 12, 18),
            at(sprite(box(60, 24, 0x3A6A4A, -1, "SOULS", WHITE)), 86, 20),
            at(sprite(box(280, 100, CREAM, 0x8A7A50, null, 0)), 20, 272),
            at(sprite(box(84, 20, 0x3A6A4A, -1, "OWNED", WHITE)), 20, 384));
        int cell = sprite(box(64, 64, 0x2E5A40, 0x4A8A60, null, 0));
        for (int i = 0; i < 8; i++) shopPanel = concat(shopPanel, at(cell, 20 + (i % 4) * 72, 62 + (i / 4) * 72));
        frame(1, 13, 0, shopPanel);
        String[] icons = {"HP", "HP+", "MP", "MP+", "BLADE", "KNIFE", "BAND", "ARMOR", "GUARD", "BOOTS"};
        int[] iconColours = {0xE05050, 0xB02030, 0x5080E0, 0x2040A0, 0xA0A0B0, 0x808898, 0xC0A060, 0x906040, 0x7090A0, 0x705040};
        // Icon i is frame 8 + i and follows ITEMS order, ten icons for ten items.
        for (int i = 0; i < icons.length; i++) frame(1, 11, 8 + i, sprite(box(60, 60, iconColours[i], WHITE, icons[i], WHITE)), 0, 0);

        // Digit fonts (MenuScreen.glyphSizes) for the modes drawn: 2 owned, 5/6 floating, 7 souls, 8 stats.
        int[][] sizes = {{7, 7}, {5, 7}, {7, 10}, {4, 5}, {4, 5}, {10, 14}, {10, 14}, {16, 17}, {6, 7}};
        // Both arrays are indexed by mode 0 to 8; only modes 2, 5, 6, 7 and 8 are drawn, so the
        // other entries go unused.
        int[] inks = {0, 0, WHITE, 0, 0, 0x80FF80, 0xFF6060, 0xFFD040, WHITE};
        for (int mode : new int[] {2, 5, 6, 7, 8}) {
            for (int k = 0; k < FONT.length; k++) {
                // An offset of half a glyph puts the glyph's top left corner on the frame's centre
                // point: a 10 x 14 glyph's centre is 5,7 from it.
                frame(6, mode, k, sprite(glyph(k, sizes[mode][0], sizes[mode][1], inks[mode])), sizes[mode][0] >> 1, sizes[mode][1] >> 1);
            }
        }

        // The marker and its trail, newest first.
        frame(9, 0, 0, sprite(circle(16, 0xFF50FF, WHITE)), 0, 0);
        frame(9, 0, 1, sprite(circle(11, 0xD040D0, 0xF0C0F0)), 0, 0);
        frame(9, 0, 2, sprite(circle(7, 0x902890, 0xC080C0)), 0, 0);

        // Pack the sprites on shelves of one atlas.
        int x = 0, y = 0, shelf = 0;
        // Shelf packing in the order sprites were added. A sprite that would pass 512 starts a new
        // shelf below the tallest sprite of the current one; at x 480 a 52 px sprite wraps, since
        // 532 > 512.
        for (int i = 0; i < sprites.size(); i++) {
            int[] d = defs.get(i);
            if (x + d[3] > ATLAS_W) {
                x = 0;
                y += shelf;
                shelf = 0;
            }
            d[1] = x;
            d[2] = y;
            x += d[3];
            shelf = Math.max(shelf, d[4]);
        }
        // Adds the last shelf, which the loop only counts when it wraps.
        BufferedImage atlas = new BufferedImage(ATLAS_W, y + shelf, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = atlas.createGraphics();
        for (int i = 0; i < sprites.size(); i++) g.drawImage(sprites.get(i), defs.get(i)[1], defs.get(i)[2], null);
        g.dispose();
        ImageIO.write(atlas, "png", new File(OUT + "menu0.png"));

        // Writes the page size, the one image's name, every def, the frame groups, the layout
        // pages, then the list 0, 1, 2, 3.
        DataOutputStream out = open("menu.bin");
        out.writeShort(W);
        out.writeShort(H);
        out.writeShort(1);
        out.writeUTF("menu0.png");
        out.writeShort(defs.size());
        for (int[] d : defs) shorts(out, d);
        out.writeShort(grid.length);
        for (int[][][] group : grid) {
            // Trailing lists with no frames are dropped, but earlier ones are written, with a
            // count of 0 if empty, so indexes stay in place: group 6 writes 9 lists, with modes 0,
            // 1, 3 and 4 empty.
            int b = group.length;
            while (b > 0 && used(group[b - 1]) == 0) b--;
            out.writeShort(b);
            for (int j = 0; j < b; j++) {
                int c = used(group[j]);
                out.writeShort(c);
                // A null frame before the last filled one becomes an empty list.
                for (int k = 0; k < c; k++) shorts(out, group[j][k] == null ? new int[0] : group[j][k]);
            }
        }
        out.writeShort(pages.length);
        for (int[][] rows : pages) {
            out.writeShort(rows.length);
            for (int[] r : rows) shorts(out, r);
        }
        shorts(out, 0, 1, 2, 3);
        out.close();
    }

    /** How many frames of a list are used (up to the last filled one). */
    static int used(int[][] frames) {
        int c = frames.length;
        while (c > 0 && frames[c - 1] == null) c--;
        return c;
    }
}
