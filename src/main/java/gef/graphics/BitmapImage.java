/*
 * Wraps a decoded Android Bitmap for reading: fromStream and fromBytes decode data and turn a
 * failed decode into an exception, crop cuts a sub-rectangle into a new image, and the getters
 * report the bitmap's size.
 */
package gef.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

/**
 * Read-only image backed by an Android Bitmap.
 */
public final class BitmapImage {
	/**
	 * The size fields are copied from the bitmap at construction, and crop checks its rectangle
	 * against them.
	 */
	Bitmap bitmap;
	int width;
	int height;

	private BitmapImage(final Bitmap b) {
		bitmap = b;
		width = b.getWidth();
		height =  b.getHeight();
	}

	/**
	 * One matrix is shared by every crop call; it is reset to identity before each use, so
	 * createBitmap copies the region unscaled.
	 */
	private static Matrix scratchMatrix;

	public final static BitmapImage crop(final BitmapImage image,
			final int x, final int y, final int width, final int height) {
		if (x < 0 || y < 0 || x + width > image.width
				|| y + height > image.height || width <= 0 || height <= 0) {
			throw new IllegalArgumentException();
		}		
		// A rectangle covering the whole image returns the same instance, e.g. crop(img, 0, 0,
		// img.width, img.height) gives img back with no copy.
		if (x != 0 || y != 0 || width != image.width || height != image.height) {
			if (scratchMatrix == null) {
				scratchMatrix = new Matrix();
			}
			scratchMatrix.reset();

			Bitmap b = Bitmap.createBitmap(image.bitmap, x, y, width, height, scratchMatrix,
					true);
			return new BitmapImage(b);
		}
		return image;
	}

	public final static BitmapImage fromStream(final InputStream in) throws IOException {
		Bitmap b;
		try {
			b = BitmapFactory.decodeStream(in);
			// Data that does not decode gives null.
			if (b == null) {
				throw new IOException();
			}
			return new BitmapImage(b);
		} catch (IllegalArgumentException exception) {
			throw new IOException();
		}
	}

	public final static BitmapImage fromBytes(final byte buffer[], final int length) {
		// An empty buffer is rejected even when length is 0, and length may not exceed the array.
		if (buffer.length <= 0 || length < 0 || 0 + length > buffer.length) {
			throw new ArrayIndexOutOfBoundsException();
		}
		final Bitmap b = BitmapFactory.decodeByteArray(buffer, 0, length);
		// Bytes that do not decode give null.
		if (b == null) {
			throw new IllegalArgumentException();
		}
		return new BitmapImage(b);
	}

	public final int getWidth() {
		return bitmap.getWidth();
	}

	public final int getHeight() {
		return bitmap.getHeight();
	}

}
