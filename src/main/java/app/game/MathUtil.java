/*
 * Provides the shared integer maths and I/O helpers: angles and projections in whole degrees, box
 * tests, weighted random picks from one Random, centred shadowed text, and count-prefixed arrays.
 * Each write method mirrors its read method, with a short count where -1 stands for a null array.
 */
package app.game;

import gef.graphics.GraphicsCanvas;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Integer geometry, chance and stream helpers. Angles are degrees with y up (0 = +x, 90 = +y);
 * callers negate screen y. Boxes are {left, top, right, bottom}, right and bottom exclusive.
 */
public final class MathUtil {
	private static final Random RANDOM = new Random();

	private MathUtil() {}

	/** Direction of the vector in degrees 0..359. */
	public static int angle(int dx, int dy) {
		// Adding 360 before the modulo turns atan2's negative results into 0..359. Example: (0,
		// -1) gives -90, which becomes 270.
		return ((int) Math.round(Math.toDegrees(Math.atan2(dy, dx))) + 360) % 360;
	}

	/** Length of the vector, truncated. */
	public static int distance(int dx, int dy) {
		// Squares are taken in double, so large components cannot overflow int.
		return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
	}

	/** Left and top inclusive, right and bottom exclusive. */
	public static boolean pointInRect(int x, int y, int left, int top, int right, int bottom) {
		return x >= left && x < right && y >= top && y < bottom;
	}

	public static int projectX(int length, int angle) {
		return (int) Math.round(length * Math.cos(Math.toRadians(angle)));
	}

	public static int projectY(int length, int angle) {
		return (int) Math.round(length * Math.sin(Math.toRadians(angle)));
	}

	/** tan(angle) * 4096; callers skip 90 and 270. */
	public static int tan(int angle) {
		return (int) Math.round(Math.tan(Math.toRadians(angle)) * 4096);
	}

	public static boolean boxesOverlap(short[] a, short[] b) {
		// Uses strict comparisons, so boxes that only share an edge do not overlap.
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}

	/** out = offsets moved by x, y. */
	public static void offsetBox(short[] offsets, short[] out, int x, int y) {
		out[0] = (short) (offsets[0] + x);
		out[1] = (short) (offsets[1] + y);
		out[2] = (short) (offsets[2] + x);
		out[3] = (short) (offsets[3] + y);
	}

	/** Moves the box to x, y, raised by height (drawn at y - height). */
	public static void translateBox(short[] box, int x, int y, int height) {
		// The box is updated in place, from its own offsets.
		offsetBox(box, box, x, y - height);
	}

	/** A random index among the positive weights, chosen by weight; -1 when none is positive. */
	public static int pickIndex(int[] weights) {
		// Only positive weights count toward the total and toward the choice.
		int total = 0;
		for (int w : weights) {
			if (w > 0) total += w;
		}
		int r = random(total);
		for (int i = 0; i < weights.length; i++) {
			// Example: weights 0, 3, 1 give a total of 4. r 0 to 2 picks index 1; r 3 becomes 0 at
			// index 1, then -1 at index 2, so index 2 is picked. With all weights 0 or below, r is
			// 0, nothing matches, and the result is -1.
			if (weights[i] > 0 && (r -= weights[i]) < 0) return i;
		}
		return -1;
	}

	/** True with a chance of percent in 100. */
	public static boolean roll(int percent) {
		// Example: roll(25) is true when the draw is 0 to 24. roll(0) is never true, and roll(100)
		// is always true.
		return random(100) < percent;
	}

	/** 0..n-1; 0 when n <= 0. */
	public static int random(int n) {
		return n > 0 ? RANDOM.nextInt(n) : 0;
	}

	/** Text centred on x, top at y: the shadow at +1,+1, then the text. */
	public static void drawShadowText(GraphicsCanvas g, String text, int x, int y, int color, int shadow) {
		g.setColor(shadow);
		g.drawString(text, x + 1, y + 1, 17);
		g.setColor(color);
		g.drawString(text, x, y, 17);
	}

	/** A short count (-1 for null), then the values. */
	public static short[] readShorts(DataInputStream in) throws IOException {
		// A count of -1 yields null rather than an empty array, and writeShorts writes -1 for
		// null.
		int n = in.readShort();
		if (n < 0) return null;
		short[] a = new short[n];
		for (int i = 0; i < n; i++) a[i] = in.readShort();
		return a;
	}

	public static int[] readInts(DataInputStream in) throws IOException {
		int n = in.readShort();
		if (n < 0) return null;
		int[] a = new int[n];
		for (int i = 0; i < n; i++) a[i] = in.readInt();
		return a;
	}

	/** A short row count (-1 for null), then per row a short length and the bytes. */
	public static byte[][] readByteTable(DataInputStream in) throws IOException {
		int n = in.readShort();
		if (n < 0) return null;
		byte[][] a = new byte[n][];
		for (int i = 0; i < n; i++) in.readFully(a[i] = new byte[in.readShort()]);
		return a;
	}

	public static void writeShorts(short[] a, DataOutputStream out) throws IOException {
		out.writeShort(a == null ? -1 : a.length);
		if (a != null) for (short v : a) out.writeShort(v);
	}

	public static void writeInts(int[] a, DataOutputStream out) throws IOException {
		out.writeShort(a == null ? -1 : a.length);
		if (a != null) for (int v : a) out.writeInt(v);
	}

	public static void writeByteTable(byte[][] a, DataOutputStream out) throws IOException {
		out.writeShort(a == null ? -1 : a.length);
		// Each row gets its own short length, matching what readByteTable reads back.
		if (a != null) for (byte[] row : a) {
			out.writeShort(row.length);
			out.write(row);
		}
	}
}
