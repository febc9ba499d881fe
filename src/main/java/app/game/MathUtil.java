package app.game;

import gef.graphics.GraphicsCanvas;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** SKELETON: to be filled. */
public final class MathUtil {
	private MathUtil() {}
	public static int angle(int dx, int dy) { return 0; }
	public static int distance(int dx, int dy) { return 0; }
	public static boolean pointInRect(int x, int y, int left, int top, int right, int bottom) { return false; }
	public static int projectX(int length, int angle) { return 0; }
	public static int projectY(int length, int angle) { return 0; }
	public static int tan(int angle) { return 0; }
	public static boolean boxesOverlap(short[] a, short[] b) { return false; }
	public static void offsetBox(short[] offsets, short[] out, int x, int y) {}
	public static void translateBox(short[] box, int x, int y, int height) {}
	public static int pickIndex(int[] weights) { return -1; }
	public static boolean roll(int percent) { return false; }
	public static int random(int n) { return 0; }
	public static void drawShadowText(GraphicsCanvas g, String text, int x, int y, int color, int shadow) {}
	public static short[] readShorts(DataInputStream in) throws IOException { return null; }
	public static int[] readInts(DataInputStream in) throws IOException { return null; }
	public static byte[][] readByteTable(DataInputStream in) throws IOException { return null; }
	public static void writeShorts(short[] a, DataOutputStream out) throws IOException {}
	public static void writeInts(int[] a, DataOutputStream out) throws IOException {}
	public static void writeByteTable(byte[][] a, DataOutputStream out) throws IOException {}
}
