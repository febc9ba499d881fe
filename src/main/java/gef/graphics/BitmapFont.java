package gef.graphics;

import android.graphics.Paint;

/** SKELETON */
public final class BitmapFont {
	public static BitmapFont create(int face, int style, int size) { return new BitmapFont(); }
	public static BitmapFont getDefault() { return new BitmapFont(); }
	public int getHeight() { return 12; }
	public int getBaseline() { return 10; }
	public int charWidth(char c) { return 8; }
	public int charsWidth(char[] c) { return 8 * c.length; }
	public int stringWidth(String s) { return 8 * s.length(); }
	public void applyTo(Paint p) {}
}
