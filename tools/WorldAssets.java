/*
 * Generates the binary and PNG asset files a game loads, building each file in memory and then
 * writing it under the assets folder. The pieces depend on one another by index: the Strip shapes
 * become the parts, animators refer to parts by their P_ indexes, and level actors refer to
 * animators by their A_ indexes, maps by position and each other by their ID_ values. These
 * numbers only line up because each list is written in the same order its constants count up.
 * Frame sizes in a Strip also feed the row boxes in animators.bin, so changing a shape changes
 * both files.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the world assets into src/main/assets: flyer.bin, parts.bin, animators.bin, maps.bin,
 * tiles.png and level.bin, in the layouts that FlyerData.load, SpriteAnimation.read, MapData.read,
 * TileMap.readAll and Game.loadLevel read. Run from the repository root: java tools/WorldAssets.java
 * Art is placeholder: one solid shape per frame, its colour telling the actors apart.
 */
public final class WorldAssets {
	static final String DIR = "src/main/assets/";
	static final int TILE = 32;

	// Colours: runner green, chaser red, souls cyan, effect orange, pickups yellow and blue/magenta.
	static final int GREEN = 0x30C030, DARK_GREEN = 0x207020, GREY = 0x707070, RED = 0xE02020, DARK_RED = 0x801010,
			CYAN = 0x40E0FF, WHITE = 0xFFFFFF, ORANGE = 0xFF9020, YELLOW = 0xFFE020, BLUE = 0x3060FF,
			MAGENTA = 0xFF40FF, SLATE = 0x405070, WALL = 0x808080, FLOOR = 0x8B5A2B, CEILING = 0x2E8B8B;

	/** Item index (items.bin) that both pickups give. */
	static final short PICKUP_ITEM = 0;

	public static void main(final String[] args) throws IOException {
		// Set before any image or font work so that drawing needs no display.
		System.setProperty("java.awt.headless", "true");
		write("flyer.bin", flyer());
		write("parts.bin", parts());
		write("animators.bin", animators());
		write("maps.bin", maps());
		write("tiles.png", tiles());
		write("level.bin", level());
	}

	static void write(final String name, final byte[] data) throws IOException {
		// The path is relative to the working directory, which is why the tool must run from the
		// repository root.
		try (FileOutputStream out = new FileOutputStream(DIR + name)) {
			out.write(data);
		}
		// Prints each file's name and size in bytes as a quick check.
		System.out.println(name + " " + data.length);
	}

	// ---- flyer.bin: spawns, hit boxes (angle in degrees at [4]), routes, masks, sprites ----
	static byte[] flyer() throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		// Every section has the same layout: a group count, then for each group a record count
		// followed by fixed-size records of shorts.
		out.writeShort(1); // spawns: one group of two {x, y, type}
		out.writeShort(2);
		// 255 is FLOOR_Y, the floor's top, and the second spawn at 300, 254 sits where pickup A
		// stands in run().
		shorts(out, 64, 255, 0);
		shorts(out, 300, 254, 2);
		out.writeShort(1); // hit boxes: one group of two, angles 90 and -90
		out.writeShort(2);
		shorts(out, 0, 0, 16, 24, 90, 1, 2, 3, 4, 5, 6, 7, 8, 9);
		shorts(out, -8, -8, 8, 8, -90, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		out.writeShort(1); // routes: one group of one, five shorts
		out.writeShort(1);
		shorts(out, 1, 20, 2, 30, 5);
		// Two masks here: the first has 1 entry (the bytes 1, -1), the second has 2 entries (four
		// bytes).
		out.writeShort(2); // masks: a count, then count * 2 signed bytes
		out.writeShort(1);
		out.writeByte(1);
		out.writeByte(-1);
		out.writeShort(2);
		out.write(new byte[] {0, 1, -2, 3});
		out.writeShort(1); // sprites: one group of one {part, frame, colour}
		out.writeShort(1);
		shorts(out, 1, 0, 2);
		return bytes.toByteArray();
	}

	static void shorts(final DataOutputStream out, final int... values) throws IOException {
		// writeShort keeps only the low 16 bits, so each value must fit a signed or unsigned
		// short.
		for (final int v : values) out.writeShort(v);
	}

	// ---- parts.bin: SpriteAnimation records ----
	/** A strip of frames side by side; each frame one shape. */
	static final class Strip {
		/**
		 * frame() keeps width as the sum of the frame widths and height as the tallest frame,
		 * which sizes the strip's image.
		 */
		final List<int[]> frames = new ArrayList<>(); // {w, h, shape, colour, textColour}
		final List<String> words = new ArrayList<>();
		int width, height;

		Strip frame(final int w, final int h, final int shape, final int colour) {
			return frame(w, h, shape, colour, null, 0);
		}

		Strip frame(final int w, final int h, final int shape, final int colour, final String word, final int text) {
			frames.add(new int[] {w, h, shape, colour, text});
			words.add(word);
			width += w;
			height = Math.max(height, h);
			return this;
		}

		/**
		 * Returns the left edge of a frame in the strip by adding up the widths of the frames
		 * before it. For example, RUNNER's frame 2 starts at 16 + 24 = 40.
		 */
		int x(final int frame) {
			int x = 0;
			for (int i = 0; i < frame; i++) x += frames.get(i)[0];
			return x;
		}

		void paint(final Graphics2D g, final int[] recolour) {
			for (int i = 0; i < frames.size(); i++) {
				final int[] f = frames.get(i);
				final int x = x(i);
				// A recolour array paints every frame in its first colour. palettePart depends on
				// this so that every shape pixel matches palette index 1.
				g.setColor(new Color(recolour != null ? recolour[0] : f[3]));
				if (f[2] == 0) g.fillRect(x, 0, f[0], f[1]);
				else if (f[2] == 1) g.fillOval(x, 0, f[0], f[1]);
				else g.fillPolygon(new int[] {x, x + f[0], x}, new int[] {0, f[1] / 2, f[1]}, 3);
				if (words.get(i) != null) {
					g.setColor(new Color(f[4]));
					g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
					final int w = g.getFontMetrics().stringWidth(words.get(i));
					// Centres the word across the frame. The baseline 9 pixels below mid-height
					// roughly centres 24-point text vertically, so a 48-high bar puts it at y 33.
					g.drawString(words.get(i), x + (f[0] - w) / 2, f[1] / 2 + 9);
				}
			}
		}
	}

	static final int RECT = 0, OVAL = 1, ARROW = 2;

	static final Strip SOUL = new Strip().frame(8, 8, OVAL, WHITE).frame(12, 12, OVAL, CYAN);
	static final Strip RUNNER = new Strip().frame(16, 24, RECT, GREEN).frame(24, 16, RECT, DARK_GREEN)
			.frame(24, 8, RECT, GREY);
	static final Strip CHASER = new Strip().frame(28, 28, RECT, RED).frame(28, 28, RECT, DARK_RED);
	static final Strip EFFECT = new Strip().frame(16, 16, OVAL, ORANGE).frame(32, 32, OVAL, ORANGE)
			.frame(48, 48, OVAL, ORANGE);
	static final Strip PICKUP_A = pickup(YELLOW);
	static final Strip PICKUP_B = pickup(BLUE);
	static final Strip CURSOR = new Strip().frame(20, 24, ARROW, WHITE).frame(20, 24, ARROW, YELLOW);
	static final String[] WORDS = {"RUN", "SHOP", "STATUS"};

	static Strip pickup(final int colour) {
		return new Strip().frame(12, 12, RECT, colour).frame(16, 16, RECT, colour).frame(8, 8, RECT, colour);
	}

	static Strip item(final String word) {
		// The second frame is the highlighted bar, with dark text on yellow in place of white on
		// slate.
		return new Strip().frame(200, 48, RECT, SLATE, word, WHITE).frame(200, 48, RECT, YELLOW, word, 0x202020);
	}

	/** Part indexes in parts.bin. */
	static final int P_SOUL = 0, P_RUNNER = 1, P_CHASER = 2, P_EFFECT = 3, P_PICKUP_A = 4, P_PICKUP_B = 5,
			P_PICKUP_B_PALETTES = 6, P_CURSOR = 7, P_ITEMS = 8;

	static byte[] parts() throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		// 8 + 3 = 11 parts. The calls below must run in P_ order, because animators address parts
		// by these positions.
		out.writeShort(P_ITEMS + WORDS.length);
		plainPart(out, SOUL);
		plainPart(out, RUNNER);
		plainPart(out, CHASER);
		plainPart(out, EFFECT);
		plainPart(out, PICKUP_A);
		plainPart(out, PICKUP_B);
		// The palette part comes straight after the plain blue pickup, as P_PICKUP_B_PALETTES = 6
		// requires.
		palettePart(out, PICKUP_B, new int[] {BLUE, MAGENTA});
		plainPart(out, CURSOR);
		for (final String word : WORDS) plainPart(out, item(word));
		return bytes.toByteArray();
	}

	/** Offsets (frame sizes and their places in the strip), no palettes, then the PNG. */
	static void plainPart(final DataOutputStream out, final Strip strip) throws IOException {
		// Layout: a kind byte 0, the frame count, each frame's width and height, each frame's x
		// and y in the strip, then a zero palette count and zero row length, and finally the PNG
		// length and bytes.
		out.writeByte(0);
		out.writeShort(strip.frames.size());
		for (final int[] f : strip.frames) shorts(out, f[0], f[1]);
		for (int i = 0; i < strip.frames.size(); i++) shorts(out, strip.x(i), 0);
		out.writeByte(0);
		out.writeShort(0);
		// An ARGB image starts fully transparent, so only the shapes and words are opaque.
		final BufferedImage image = new BufferedImage(strip.width, strip.height, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g = image.createGraphics();
		strip.paint(g, null);
		g.dispose();
		final byte[] png = png(image);
		out.writeInt(png.length);
		out.write(png);
	}

	/**
	 * No offsets of its own (it takes a plain part's through MapData.drawWithStates), one palette row
	 * per colour: index 0 transparent, index 1 the shape's colour. The PNG is indexed, with a PLTE chunk
	 * that SpriteAnimation patches with the chosen row.
	 */
	static void palettePart(final DataOutputStream out, final Strip strip, final int[] colours) throws IOException {
		out.writeByte(1);
		out.writeShort(strip.frames.size());
		out.writeByte(colours.length);
		// A two-entry palette: index 0 is black with alpha 0, and index 1 is the first colour,
		// fully opaque. A new indexed image starts at index 0, so the background stays
		// transparent.
		final IndexColorModel model = new IndexColorModel(8, 2, new byte[] {0, (byte) (colours[0] >> 16)},
				new byte[] {0, (byte) (colours[0] >> 8)}, new byte[] {0, (byte) colours[0]}, new byte[] {0, (byte) 255});
		final BufferedImage image = new BufferedImage(strip.width, strip.height, BufferedImage.TYPE_BYTE_INDEXED, model);
		final Graphics2D g = image.createGraphics();
		strip.paint(g, new int[] {colours[0]});
		g.dispose();
		final byte[] png = png(image);
		// The length of each palette row written below equals the PNG's own PLTE data length, so a
		// row can stand in for that chunk's data byte for byte.
		final int plte = chunkLength(png, "PLTE");
		out.writeShort(plte);
		for (final int colour : colours) {
			final byte[] row = new byte[plte];
			// Each row puts the colour in bytes 3 to 5, palette entry 1, and leaves entry 0 as
			// zeros. This needs a PLTE of at least 6 bytes. For BLUE 0x3060FF the bytes are 0x30,
			// 0x60, 0xFF.
			row[3] = (byte) (colour >> 16);
			row[4] = (byte) (colour >> 8);
			row[5] = (byte) colour;
			out.write(row);
		}
		out.writeInt(png.length);
		out.write(png);
	}

	static int chunkLength(final byte[] png, final String type) {
		// Skips the 8-byte PNG signature. Each chunk is a 4-byte big-endian length, a 4-byte type,
		// the data and a 4-byte CRC, so the next chunk starts len + 12 bytes on.
		for (int n = 8; n < png.length;) {
			final int len = ((png[n] & 0xFF) << 24) | ((png[n + 1] & 0xFF) << 16) | ((png[n + 2] & 0xFF) << 8)
					| (png[n + 3] & 0xFF);
			if (new String(png, n + 4, 4).equals(type)) return len;
			n += len + 12;
		}
		// Reached when the walk passes the end without finding the type.
		throw new IllegalStateException("no " + type);
	}

	static byte[] png(final BufferedImage image) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	// ---- animators.bin: MapData records ----
	/** An animator: rows (frames made of part references), animations (steps of rows) and flags. */
	static final class Animator {
		/**
		 * Entries are the distinct parts an animator uses, kept in first-use order. Each part's
		 * extras give the variant parts that modifiers can switch to.
		 */
		final List<Integer> entries = new ArrayList<>(); // part indexes
		final List<int[]> extras = new ArrayList<>(); // per entry: variant part indexes
		/**
		 * Packed keys are distinct too, and each row refers to one by its index in this list.
		 */
		final List<Integer> packed = new ArrayList<>(); // entry id << 16 | frame
		final List<int[]> refs = new ArrayList<>(); // per row: {packed index, dx, dy}, or empty
		final List<int[]> boxes = new ArrayList<>();
		final List<int[][]> anims = new ArrayList<>(); // steps {row, duration}
		final List<int[]> flags = new ArrayList<>();

		/** A row showing the part's frame at dx, dy; part -1 gives an empty row. */
		int row(final int part, final int frame, final int dx, final int dy, final Strip strip) {
			if (part < 0) {
				refs.add(new int[0]);
				// An empty row gets a zero box, so it has no size and shows nothing.
				boxes.add(new int[] {0, 0, 0, 0});
				return refs.size() - 1;
			}
			if (!entries.contains(part)) {
				entries.add(part);
				extras.add(new int[0]);
			}
			// The part goes in the high 16 bits and the frame in the low 16 bits. For example,
			// part 1 frame 2 becomes 0x10002.
			final int key = part << 16 | frame;
			if (!packed.contains(key)) packed.add(key);
			// Rows are numbered in creation order. The returned index is what anim() takes as a
			// step's row, and the same index picks the row's box.
			refs.add(new int[] {packed.indexOf(key), dx, dy});
			final int[] f = strip.frames.get(frame);
			boxes.add(new int[] {dx, dy, dx + f[0], dy + f[1]});
			return refs.size() - 1;
		}

		/** Steps are pairs of row and duration; flags are run speed, vertical bonus and two unused. */
		Animator anim(final int flag0, final int flag1, final int... steps) {
			// Integer division means an odd trailing value has no pair and is dropped.
			final int[][] s = new int[steps.length / 2][];
			for (int i = 0; i < s.length; i++) s[i] = new int[] {steps[2 * i], steps[2 * i + 1]};
			anims.add(s);
			flags.add(new int[] {flag0, flag1, 0, 0, 0});
			return this;
		}

		void write(final DataOutputStream out) throws IOException {
			out.writeShort(entries.size());
			for (final int e : entries) out.writeShort(e);
			// One zero short for every entry, written before the variant lists.
			for (int i = 0; i < entries.size(); i++) out.writeShort(0);
			for (final int[] x : extras) {
				out.writeByte(x.length);
				for (final int v : x) out.writeShort(v);
			}
			out.writeShort(packed.size());
			for (final int p : packed) out.writeInt(p);
			out.writeShort(refs.size());
			for (int i = 0; i < refs.size(); i++) { // first byte: the row's box in topCells
				out.writeByte(i);
				out.writeByte(0);
			}
			// Each row holds either 0 or 1 references. The start offsets below are running totals
			// of these. For example, the effect animator's rows 0 (empty) to 3 get starts 0, 0, 1,
			// 2 and a total of 3, which is written twice.
			for (final int[] r : refs) out.writeByte(r.length == 0 ? 0 : 1);
			int start = 0;
			for (final int[] r : refs) {
				out.writeShort(start);
				start += r.length == 0 ? 0 : 1;
			}
			out.writeShort(start);
			out.writeShort(start);
			for (final int[] r : refs) {
				// The packed index goes above bit 18, and dx and dy are 9-bit two's complement.
				// For example, index 0 with dx -8 and dy -24 gives 0 | 504 << 9 | 488. Offsets
				// must stay within -256..255.
				if (r.length > 0) out.writeInt(r[0] << 18 | (r[1] & 0x1FF) << 9 | (r[2] & 0x1FF));
			}
			out.writeShort(anims.size());
			for (int i = 0; i < anims.size(); i++) out.writeByte(i);
			for (final int[][] a : anims) out.writeByte(a.length);
			int offset = 0;
			for (final int[][] a : anims) {
				out.writeShort(offset);
				// Each step takes two shorts, so an animation's offset counts shorts. The step
				// total is offset / 2.
				offset += 2 * a.length;
			}
			out.writeShort(offset);
			out.writeShort(offset / 2);
			for (final int[][] a : anims) {
				// The row sits in the low 10 bits and the duration above it. For example, row 1
				// held for 2 gives 1 | 2 << 10 = 2049. Rows must stay below 1024.
				for (final int[] step : a) shorts(out, step[0] | step[1] << 10, 0);
			}
			out.writeShort(boxes.size());
			out.writeShort(0);
			// Four shorts per row, in the order left, top, right, bottom.
			for (final int[] b : boxes) shorts(out, b);
			out.writeShort(flags.size());
			for (final int[] f : flags) {
				for (final int v : f) out.writeByte(v);
			}
		}
	}

	/** Animator indexes; 0 is the run's effects animator (souls: 0 absorbed, 1 flying). */
	static final int A_SOUL = 0, A_RUNNER = 1, A_CHASER = 2, A_EFFECT = 3, A_PICKUP_A = 4, A_PICKUP_B = 5,
			A_CURSOR = 6, A_ITEMS = 7;

	static byte[] animators() throws IOException {
		final List<Animator> all = new ArrayList<>();
		Animator a = new Animator();
		// Row 0 is the small white soul, centred on its point. Row 1 is the larger cyan one.
		a.anim(0, 0, a.row(P_SOUL, 0, -4, -4, SOUL), 1).anim(0, 0, a.row(P_SOUL, 1, -6, -6, SOUL), 1);
		all.add(a);

		// Runner: 0 stand, 1 floor, 2 ceiling, 3 falling, 4 rising, 5 dead. Its point is its feet
		// on the floor and its head under the ceiling; flag0 runs right, flag1 moves up (down if < 0).
		a = new Animator();
		// A dy of -24 on the 24-high frame puts the sprite's bottom on the point. The second floor
		// row raised by 3 gives a two-step bob. The ceiling rows hang from the point at dy 0.
		a.anim(0, 0, a.row(P_RUNNER, 0, -8, -24, RUNNER), 1)
				.anim(6, 0, a.row(P_RUNNER, 0, -8, -24, RUNNER), 2, a.row(P_RUNNER, 0, -8, -27, RUNNER), 2)
				.anim(6, 0, a.row(P_RUNNER, 0, -8, 0, RUNNER), 2, a.row(P_RUNNER, 0, -8, 3, RUNNER), 2)
				.anim(6, -8, a.row(P_RUNNER, 1, -12, -16, RUNNER), 1)
				.anim(6, 8, a.row(P_RUNNER, 1, -12, 0, RUNNER), 1)
				.anim(0, 0, a.row(P_RUNNER, 2, -12, -8, RUNNER), 4, a.row(P_RUNNER, 2, -12, -12, RUNNER), 4);
		all.add(a);

		// Chaser (always drawn at the screen's middle height): 0 chasing (flag0 5, a little slower than
		// the runner), 1-4 the same standing still, 5 caught.
		a = new Animator();
		// One row shared by the chasing and still animations. Its 28-square frame is centred by
		// the -14 offsets.
		final int chase = a.row(P_CHASER, 0, -14, -14, CHASER);
		a.anim(5, 0, chase, 1);
		for (int i = 1; i < 5; i++) a.anim(0, 0, chase, 1);
		a.anim(0, 0, a.row(P_CHASER, 1, -14, -14, CHASER), 1);
		all.add(a);

		// Effect (KeySprite): 1 a growing burst, every other animation empty.
		a = new Animator();
		// An empty row, used by every animation except 1.
		final int none = a.row(-1, 0, 0, 0, null);
		a.anim(0, 0, none, 1).anim(0, 0, a.row(P_EFFECT, 0, -8, -16, EFFECT), 3, a.row(P_EFFECT, 1, -16, -32, EFFECT), 3,
				a.row(P_EFFECT, 2, -24, -48, EFFECT), 3);
		for (int i = 2; i < 6; i++) a.anim(0, 0, none, 1);
		all.add(a);

		all.add(pickupAnimator(P_PICKUP_A, PICKUP_A));
		a = pickupAnimator(P_PICKUP_B, PICKUP_B);
		// Entry 0 is P_PICKUP_B. Its single variant is the palette part, and a modifier can pick
		// it.
		a.extras.set(0, new int[] {P_PICKUP_B_PALETTES});
		all.add(a);

		// Cursor: an arrow left of the item bars; 1 is the confirm flash.
		a = new Animator();
		// Offsets -130, 12 put the 20-wide arrow at x 30 to 50 for a cursor at x 160. That is left
		// of the bars, which span 60 to 260.
		final int arrow = a.row(P_CURSOR, 0, -130, 12, CURSOR);
		a.anim(0, 0, arrow, 1).anim(0, 0, a.row(P_CURSOR, 1, -130, 12, CURSOR), 3, arrow, 3);
		all.add(a);

		// Hub items: 0 normal, 1 highlighted; the bar hangs below the item's point.
		for (final String word : WORDS) {
			a = new Animator();
			final Strip strip = item(word);
			// Before each add, all.size() equals this item's animator index, so subtracting
			// A_ITEMS gives 0, 1, 2 and the part is P_ITEMS plus the item number. This holds only
			// while A_ITEMS counts exactly the animators added above.
			a.anim(0, 0, a.row(P_ITEMS + all.size() - A_ITEMS, 0, -100, 0, strip), 1)
					.anim(0, 0, a.row(P_ITEMS + all.size() - A_ITEMS, 1, -100, 0, strip), 1);
			all.add(a);
		}

		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(all.size());
		for (final Animator animator : all) animator.write(out);
		return bytes.toByteArray();
	}

	/** Pickup: 0 waiting, 1 alive (pulsing), 2 taken (rising); standing on the floor at its point. */
	static Animator pickupAnimator(final int part, final Strip strip) {
		final Animator a = new Animator();
		// The small frame's bottom at dy -14 + 12 = -2 and the large frame's at -16 + 16 = 0 keep
		// the pulse resting near the point.
		final int small = a.row(part, 0, -6, -14, strip);
		a.anim(0, 0, small, 1).anim(0, 0, a.row(part, 1, -8, -16, strip), 3, small, 3)
				.anim(0, 0, a.row(part, 2, -4, -16, strip), 3, a.row(part, 2, -4, -24, strip), 3);
		return a;
	}

	// ---- maps.bin and tiles.png ----
	static final int HUB_COLS = 10, HUB_ROWS = 14, RUN_COLS = 40, RUN_ROWS = 10, CEILING_ROW = 1, FLOOR_ROW = 8,
			GAP_COL = 28, GAP_COLS = 4;

	static byte[] maps() throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		// Two maps, each given as tile width, tile height, columns and rows, followed by one tile
		// byte per cell, row by row. Map 0 is the hub and map 1 is the run.
		out.writeShort(2);
		// Hub: a wall row at the top and the bottom.
		shorts(out, TILE, TILE, HUB_COLS, HUB_ROWS);
		for (int row = 0; row < HUB_ROWS; row++) {
			for (int col = 0; col < HUB_COLS; col++) out.writeByte(row == 0 || row == HUB_ROWS - 1 ? 1 : 0);
		}
		// Run: a ceiling row and a floor row, both broken by a gap.
		shorts(out, TILE, TILE, RUN_COLS, RUN_ROWS);
		for (int row = 0; row < RUN_ROWS; row++) {
			for (int col = 0; col < RUN_COLS; col++) {
				// Columns 28 to 31, or x 896 to 1023, are empty in every row, so ceiling and floor
				// both break there.
				final boolean gap = col >= GAP_COL && col < GAP_COL + GAP_COLS;
				out.writeByte(gap ? 0 : row == CEILING_ROW ? 3 : row == FLOOR_ROW ? 2 : 0);
			}
		}
		return bytes.toByteArray();
	}

	/** Tile n is the n-th square: 0 empty, 1 wall, 2 floor, 3 ceiling. */
	static byte[] tiles() throws IOException {
		// Four 32-pixel squares side by side. Square 0 is never painted, so it stays transparent.
		final BufferedImage image = new BufferedImage(4 * TILE, TILE, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g = image.createGraphics();
		final int[] colours = {WALL, FLOOR, CEILING};
		for (int i = 0; i < colours.length; i++) {
			g.setColor(new Color(colours[i]));
			g.fillRect((i + 1) * TILE, 0, TILE, TILE);
		}
		g.dispose();
		return png(image);
	}

	// ---- level.bin ----
	/** Actor classes and type ids. */
	static final int C_PLAYER = 1, C_CHASER = 2, C_ENEMY = 3, C_MENU = 4, C_CAMERA = 5, C_TRAP = 6, C_KEY = 7;
	static final int T_RUNNER = 0, T_CHASER = 1, T_PICKUP_A = 2, T_PICKUP_B = 3, T_EFFECT = 4, T_CAMERA = 5,
			T_CURSOR = 6, T_ITEM = 7;
	static final int ID_PLAYER = 10, ID_CHASER = 20, ID_EFFECT = 30, ID_PICKUP_A = 40, ID_PICKUP_B = 41,
			ID_CAMERA = 50, ID_CURSOR = 100;
	/** Route commands (Game.ROUTE_*). */
	static final int END = 0, WAIT = 1, EFFECT_CMD = 2, STATE = 3, PAN = 4, FOCUS = 5;
	/**
	 * Status bits. 24 sets both.
	 */
	static final int ACTIVE = 16, SOLID = 8;
	/** The floor's top and the runner's point on it. */
	static final int FLOOR_Y = FLOOR_ROW * TILE - 1;
	/** Where the hub's first bar starts, and the distance between bars. */
	static final int HUB_TOP = 120, HUB_STEP = 56;

	static byte[] level() throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		// One flag short for each of the eight T_ types, in type order. Only the palette pickup
		// type gets 32.
		final short[] typeFlags = new short[8];
		typeFlags[T_PICKUP_B] = 32;
		out.writeShort(typeFlags.length);
		for (final short f : typeFlags) out.writeShort(f);
		// Each level is written as its length, then its bytes, and its place in this array is its
		// level number.
		final byte[][] levels = {hub(), run()};
		out.writeShort(levels.length);
		for (final byte[] l : levels) {
			out.writeInt(l.length);
			out.write(l);
		}
		return bytes.toByteArray();
	}

	/** stats[0..15]: type, id, status, state, height, route gate, animator, animation, x, y, box, -, mode. */
	static short[] stats(final int length, final int type, final int id, final int status, final int gate,
			final int animator, final int x, final int y, final int mode) {
		// Slots not set here stay zero, and callers fill the ones that matter for them, such as
		// the box at 10 to 13 and params from 16 on. length must be greater than 15.
		final short[] s = new short[length];
		s[0] = (short) type;
		s[1] = (short) id;
		s[2] = (short) status;
		s[5] = (short) gate;
		s[6] = (short) animator;
		s[8] = (short) x;
		s[9] = (short) y;
		s[15] = (short) mode;
		return s;
	}

	static void actor(final DataOutputStream out, final int kind, final short[] stats, final byte[] route,
			final short... modifiers) throws IOException {
		// Layout: a class byte, the stats count and values, a route flag byte, the route length
		// and bytes when there is a route, then the modifier count and values.
		out.writeByte(kind);
		out.writeShort(stats.length);
		for (final short s : stats) out.writeShort(s);
		out.writeByte(route == null ? 0 : 1);
		if (route != null) {
			out.writeShort(route.length);
			out.write(route);
		}
		out.writeShort(modifiers.length);
		for (final short m : modifiers) out.writeShort(m);
	}

	static void header(final DataOutputStream out, final int map, final int actors) throws IOException {
		out.writeShort(map);
		// A_SOUL, animator 0, serves as the effects animator for both levels.
		out.writeShort(A_SOUL);
		out.writeShort(0); // no speeds: Game.getSpeed gives 0, the animations' flags alone move the runner
		// This count must equal the number of actor() calls that follow, or every later record is
		// misread.
		out.writeShort(actors);
	}

	/** Level 0: three item bars (Traps with ids 1 run, 2 shop, 3 status) and the Menu cursor. */
	static byte[] hub() throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		header(out, 0, WORDS.length + 1);
		for (int i = 0; i < WORDS.length; i++) {
			final int top = HUB_TOP + i * HUB_STEP;
			// Bars start at y 120, 176 and 232. Ids 1 to 3 follow WORDS order.
			final short[] s = stats(16, T_ITEM, i + 1, ACTIVE, -1, A_ITEMS + i, 160, top, 1);
			// The box matches the bar drawn by the item animator's -100 offset: 160 - 100 = 60 to
			// 160 + 100 = 260, and down 48 to the bar's height.
			s[10] = 60;
			s[11] = (short) top;
			s[12] = 260;
			s[13] = (short) (top + 48);
			actor(out, C_TRAP, s, null);
		}
		// The cursor starts at the first bar's top, y 120, so its arrow spans y 132 to 156 beside
		// bar 0.
		actor(out, C_MENU, stats(16, T_CURSOR, ID_CURSOR, ACTIVE, -1, A_CURSOR, 160, HUB_TOP, 1), null);
		return bytes.toByteArray();
	}

	/** Level 1: the runner, the camera, the chaser and its effect, two pickups on the runner's path. */
	static byte[] run() throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		// Six actors: runner, camera, chaser, effect and two pickups.
		header(out, 1, 6);
		final short[] player = stats(19, T_RUNNER, ID_PLAYER, ACTIVE | SOLID, 0, A_RUNNER, 64, FLOOR_Y, 1);
		player[17] = 1; // the stage's params from GameData (stats[18] = stage 0)
		// Pan to the runner, follow it, start running, and wake the chaser at its side.
		actor(out, C_PLAYER, player, new byte[] {PAN, 8, FOCUS, STATE, 1, EFFECT_CMD, ID_CHASER, 0, 1, END});
		// Camera: its box is the whole map and every edge of it bounds the view and the runner.
		final short[] camera = stats(23, T_CAMERA, ID_CAMERA, 0, -1, -1, 0, 0, 1);
		// 40 * 32 by 10 * 32 gives a 1280 by 320 pixel box.
		camera[12] = RUN_COLS * TILE;
		camera[13] = RUN_ROWS * TILE;
		camera[16] = camera[17] = camera[18] = 1;
		actor(out, C_CAMERA, camera, null);
		// Chaser: params are stats[20..38]; 5 souls (params[12]) and 120 experience (params[13]), which
		// ends level 1. Its onCreate takes status 16 away: the runner's route wakes it.
		final short[] chaser = stats(41, T_CHASER, ID_CHASER, ACTIVE, 0, A_CHASER, 0, FLOOR_Y, 1);
		chaser[20 + 12] = 5;
		chaser[20 + 13] = 120;
		actor(out, C_CHASER, chaser, new byte[] {WAIT, 20, EFFECT_CMD, ID_EFFECT, 1, 2, WAIT, 15, STATE, 5, END});
		// The effect sleeps (no status) until the chaser's route attaches it.
		actor(out, C_KEY, stats(16, T_EFFECT, ID_EFFECT, 0, -1, A_EFFECT, 0, FLOOR_Y, 0), null);
		// The pickups stand one pixel above the floor top, at 254. Pickup A is at x 300 and pickup
		// B at x 460, both before the gap at 896.
		final short[] a = stats(17, T_PICKUP_A, ID_PICKUP_A, ACTIVE | SOLID, -1, A_PICKUP_A, 300, FLOOR_Y - 1, 1);
		a[16] = PICKUP_ITEM;
		actor(out, C_ENEMY, a, null);
		final short[] b = stats(17, T_PICKUP_B, ID_PICKUP_B, ACTIVE | SOLID, -1, A_PICKUP_B, 460, FLOOR_Y - 1, 1);
		b[16] = PICKUP_ITEM;
		// Drawn with modifiers: entry 0 takes its variant 1 (the palette part) in palette 1.
		actor(out, C_ENEMY, b, null, (short) 0x0101);
		return bytes.toByteArray();
	}
}
