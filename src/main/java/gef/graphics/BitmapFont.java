/*
 * Maps MIDP-style face, style and size codes onto an Android Typeface and text size. Font metrics
 * and text widths come from one private Paint that the constructor sets up. applyTo copies the
 * same settings onto a drawing Paint, so text is drawn at the size it was measured with.
 */
package gef.graphics;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A font given by MIDP codes, measured and drawn with an Android Paint.
 */
public final class BitmapFont {
	private static BitmapFont defaultFont;

	private final Typeface typeface;
	private final float textSize;
	private final Paint paint = new Paint();

	private BitmapFont(final Typeface typeface, final float textSize) {
		this.typeface = typeface;
		this.textSize = textSize;
		applyTo(paint);
	}

	/**
	 * @param face 0 system, 32 monospace, 64 proportional
	 * @param style 0 plain, 1 bold
	 * @param size 8 small, 0 medium, 16 large
	 */
	public static BitmapFont create(int face, int style, int size) {
		final Typeface family = face == 32 ? Typeface.MONOSPACE : face == 64 ? Typeface.SANS_SERIF : Typeface.DEFAULT;
		// Only bit 1 of style is read, and sizes map 8 to 12, 16 to 20 and anything else to 16.
		// For example, create(0, 0, 0) gives the default family, plain, at 16.
		return new BitmapFont(Typeface.create(family, (style & 1) != 0 ? Typeface.BOLD : Typeface.NORMAL),
				size == 8 ? 12 : size == 16 ? 20 : 16);
	}

	public static BitmapFont getDefault() {
		if (defaultFont == null) {
			defaultFont = create(0, 0, 0);
		}
		return defaultFont;
	}

	public int getHeight() {
		final Paint.FontMetricsInt m = paint.getFontMetricsInt();
		// ascent is negative above the baseline, so descent minus ascent is the whole line height.
		return m.descent - m.ascent;
	}

	public int getBaseline() {
		// Negating ascent gives the distance from the top of the line down to the baseline.
		return -paint.getFontMetricsInt().ascent;
	}

	public int charWidth(char c) {
		return (int) Math.ceil(paint.measureText(String.valueOf(c)));
	}

	public int charsWidth(char[] c) {
		// Widths are rounded up, so a box sized from them never cuts off a fraction of a pixel.
		return (int) Math.ceil(paint.measureText(c, 0, c.length));
	}

	public int stringWidth(String s) {
		return (int) Math.ceil(paint.measureText(s));
	}

	/** Gives the paint this font's typeface and size. */
	public void applyTo(Paint p) {
		p.setTypeface(typeface);
		p.setTextSize(textSize);
	}
}
