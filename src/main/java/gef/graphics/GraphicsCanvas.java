/*
 * Draws text, images and shapes onto an Android Canvas with one shared Paint holding the current
 * colour and style. Text and image calls place their output from an anchor bit mask, and setCanvas
 * swaps the target canvas while colour, font and paint carry over.
 */
package gef.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public final class GraphicsCanvas {
	private Path path = new Path();
	private char[] charBuffer = new char[1];
	private Point point = new Point();
	private short[] rectBuffer = new short[4];

	Canvas canvas;
	Paint paint;
	private BitmapFont font;
	private short canvasWidth;
	private short canvasHeight;
	private int originX;
	private int originY;
	private boolean dirty = false;

	private int lineStyle;
	private int luminance;
	private int color;
	
	GraphicsCanvas(Canvas canvas) {
		this.canvas = canvas;
		this.paint = new Paint();
		this.canvasWidth = (short) canvas.getWidth();
		this.canvasHeight = (short) canvas.getHeight();

		this.canvas.translate(-originX, -originY);
		this.originX = originY = 0;

		this.font = BitmapFont.getDefault();
		this.lineStyle = 0;
		this.luminance = color = 0;
		setClip(0, 0, canvasWidth, canvasHeight);
	}

	public final int getColor() {
		return color;
	}

	// anchor bits: 1, 4 and 8 pick the horizontal reference, 2, 16, 32 and 64 the vertical one; 0 means 20
	public final void drawChar(char c, int x, int y, int anchor) {
		int charWidth = this.font.charWidth(c);
		int charHeight = this.font.getHeight();
		int dx;
		int dy;
		
		// Anchor 0 is read as 20 (16 | 4): x is the left edge and the baseline goes one font
		// height below y; with height 12, drawChar(c, 10, 5, 0) writes at (10, 17).
		if (anchor == 0) {
			anchor = 20;
		}
		
		// Bit 8 right-aligns: with charWidth 6 and x 30, the glyph starts at 24.
		if ((anchor & 8) == 8) {
			dx = x - charWidth;
		} else
			if ((anchor & 4) == 4) {
				dx = x;
			} else {
				dx = 0;
			}
		
		// Bit 32 puts the baseline on y, bit 16 puts it one font height below y, and with neither
		// dy is 0.
		if ((anchor & 32) == 32) {
			dy = y;
		} else
			if ((anchor & 16) == 16) {
				dy = y + charHeight;
			} else {
				dy = 0;
			}
		
		// Later tests override earlier ones: bit 1 centres horizontally, and bits 2 and 64 set the
		// vertical even if other bits are set; with no horizontal bit, x is dropped and dx stays
		// 0.
		if ((anchor & 2) == 2) {
			dy = y + charHeight / 2;
		}
		
		if ((anchor & 1) == 1) {
			dx = x - charWidth / 2;
		}
		
		if ((anchor & 64) == 64) {
			dy = y;
		}
		
		point.x = dx;
		point.y = dy;
		this.charBuffer[0] = c;
		this.font.applyTo(this.paint);
		this.canvas.drawText(this.charBuffer, 0, 1, point.x, point.y,
				this.paint);
	}

	public final void setColor(int RGB) {
		color = RGB;
		// The shift applies to the whole sum, since + binds tighter than >>; for white, 255 * (76
		// + 150 + 29) = 65025, and 65025 >> 8 = 254.
		luminance = ((RGB >> 16) & 0xff) * 76 + ((RGB >> 8) & 0xff)
				* 150 + (RGB & 0xff) * 29 >> 8;
		// Adding 0xFF000000 makes a 24-bit colour opaque, e.g. 0x123456 becomes 0xFF123456.
		paint.setColor(0xFF000000 + color);
	}

	public final void drawShadow(int w, int h) {
		// A separate Paint leaves the shared colour untouched; setAlpha replaces the alpha byte
		// with 32, and the rectangle always starts at (20, 20).
		Paint p = new Paint();
		p.setColor(0x008BAD88);
		p.setAlpha(32);
		Rect r = new Rect(20, 20, 20 + w, 20 + h);
		canvas.drawRect(r, p);
	}

	public final void setClip(int x, int y, int width, int height) {
		// Restoring the state saved before the last clip discards it, so the new clip replaces it
		// instead of intersecting with it (newer releases reject Region.Op.REPLACE).
		canvas.restoreToCount(1);
		// The save count is now 2, and any save a caller made before setClip has been dropped as
		// well.
		canvas.save();
		canvas.clipRect(new Rect(x, y, x + width, y + height));
	}

	public final void fillArc(int x, int y, int width, int height,
			int startAngle, int arcAngle) {
		paint.setStyle(Paint.Style.FILL);
		RectF oval = new RectF(x, y, x + width, y + height);
		canvas.drawArc(oval, startAngle, arcAngle, true, paint);
	}

	final void setCanvas(Canvas canvas) {
		this.canvas = canvas;
		// Only the size is refreshed; no clip is applied to the new canvas.
		this.canvasWidth = (short) canvas.getWidth();
		this.canvasHeight = (short) canvas.getHeight();
	}

	public final void setFont(BitmapFont font) {
		this.font = font == null ? BitmapFont.getDefault() : font;
	}

	public final void drawImage(final BitmapImage image, final int x, final int y,
			int anchor) {
		Point p;
		if (image == null) {
			p = null;
		} else {
			if (anchor == 0) {
				anchor = 20;
			}
			int width = image.bitmap.getWidth();
			int height = image.bitmap.getHeight();
			int dx = (anchor & 8) == 8 ? x - width : (anchor & 4) == 4 ? x : 0;
			// These offsets place the bitmap's top-left corner: bits 32 and 64 both put the bottom
			// edge on y; a 40x20 image with anchor 33 (32 | 1) at (100, 100) lands at (80, 80).
			int dy = (anchor & 32) == 32 ? y - height : (anchor & 16) == 16 ? y : 0;
			if ((anchor & 2) == 2) {
				dy = y - height / 2;
			}
			if ((anchor & 1) == 1) {
				dx = x - width / 2;
			}
			if ((anchor & 64) == 64) {
				dy = y - height;
			}
			point.x = dx;
			point.y = dy;
			p = point;
		}
		// A null image draws nothing.
		if (p != null) {
			canvas.drawBitmap(image.bitmap, p.x, p.y, paint);
		}
	}

	public final void drawRotatedImage(final BitmapImage image,
			final int x_src, final int y_src,
			final int width, final int height,
			final int transform, final int x_dest, final int y_dest) {
		// A zero-sized source region draws nothing and leaves the save stack untouched.
		if(width == 0 || height == 0) return;
		point.x = x_dest;
		point.y = y_dest;
		// This save and the closing restore undo the flip, rotation and clip, so they do not leak
		// into later calls.
		canvas.save();
		int sign_h = 0, sign_w = 0;
		// Transforms 1 to 7 mirror and/or rotate about the destination point, and any other value
		// draws unchanged; for 2, sign_w puts the clip from x_dest - width to x_dest, which the
		// mirror maps onto x_dest to x_dest + width.
		switch(transform) {
		case 1:
			canvas.scale(-1, 1, point.x, point.y);
			canvas.rotate(180, point.x, point.y);
			sign_h = height;
			break;
		case 2:
			canvas.scale(-1, 1, point.x, point.y);
			sign_w = width;
			break;
		case 3:
			canvas.rotate(180, point.x, point.y);
			sign_h = height;
			sign_w = width;
			break;
		case 4:
			canvas.scale(-1, 1, point.x, point.y);
			canvas.rotate(90, point.x, point.y);
			break;
		case 5:
			canvas.rotate(90, point.x, point.y);
			sign_h = height;
			break;
		case 6:
			canvas.rotate(270, point.x, point.y);
			sign_w = width;
			break;
		case 7:
			canvas.scale(-1, 1, point.x, point.y);
			canvas.rotate(270, point.x, point.y);
			sign_h = height;
			sign_w = width;
			break;
		}
		// The clip limits output to a width by height window, and the bitmap is shifted by (x_src,
		// y_src) so that window shows the chosen source region.
		canvas.clipRect(point.x -sign_w, point.y -sign_h, point.x-sign_w+width, point.y-sign_h+ height);
		canvas.drawBitmap(image.bitmap, point.x - sign_w - x_src, point.y - sign_h - y_src, this.paint);
		canvas.restore();
	}

	public final void drawString(final String string, final int x, final int y,
			final int anchor) {
		// The copied characters only measure the width; drawing uses the string itself.
		char[] c = new char[string.length()];
		string.getChars(0, c.length, c, 0);
		final int textWidth = font.charsWidth(c);
		
		final int textHeight = font.getHeight();
		int tX = 0;
		int tY = 0;
		
		int _anchor = anchor;
		// Anchor bits are read as in drawChar, with textWidth and textHeight in place of the glyph
		// size.
		_anchor = (_anchor == 0) ? 20 : anchor;
		
		if ((_anchor & 8) == 8) {
			tX = x - textWidth;
		} else
			if ((_anchor & 4) == 4) {
				tX = x;
			} else {
				tX = 0;
			}
		
		if ((_anchor & 32) == 32) {
			tY = y;
		} else
			if ((_anchor & 16) == 16) {
				tY = y + textHeight;
			} else {
				tY = 0;
			}
		
		if ((_anchor & 2) == 2) {
			tY = y + textHeight / 2;
		}
		
		if ((_anchor & 1) == 1) {
			tX = x - textWidth / 2;
		}
		
		if ((_anchor & 64) == 64) {
			tY = y;
		}
		
		point.x = tX;
		point.y = tY;
		
		font.applyTo(this.paint);
		canvas.drawText(string, point.x, point.y, paint);
	}

	public final BitmapFont getFont() {
		return font;
	}

	public final void setLineStyle(int lineStyle) {
		// Only 0 and 1 are accepted; anything else throws before the field changes.
		if (lineStyle != 0
				&& lineStyle != 1) {
			throw new IllegalArgumentException("Invalid line style");
		}
		this.lineStyle = lineStyle;
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	public final int getClipLeft() {
		return canvas.getClipBounds().left;
	}

	public final void fillRect(int x, int y, int width, int height) {
		// The fill or stroke style stays on the shared Paint for later calls.
		paint.setStyle(Paint.Style.FILL);
		Rect r = new Rect(x, y, x + width, y + height);
		canvas.drawRect(r, paint);
	}

	public final int getClipTop() {
		return canvas.getClipBounds().top;
	}

	public final void drawRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.STROKE);
		Rect r = new Rect(x, y, x + width, y + height);
		canvas.drawRect(r, paint);
	}

	public final int getClipWidth() {
		final Rect clip = canvas.getClipBounds();
		return clip.right - clip.left;
	}

	public final int getClipHeight() {
		final Rect clip = canvas.getClipBounds();
		return clip.bottom - clip.top;
	}

}
