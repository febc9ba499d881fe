/*
 * Checks GraphicsCanvas and BitmapImage by drawing into a real 40 x 40 bitmap and reading pixels
 * back; NATIVE mode makes Robolectric rasterise for real. The image is always the 4 x 2 half red,
 * half blue one, so which colour lands where shows placement and turning.
 */
package gef.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The framework as its callers use it: anchors, the clip, transforms, crops and decoding. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsCanvasTest {
	private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;
	private final Bitmap target = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
	private final GraphicsCanvas g = new GraphicsCanvas(new Canvas(target));

	/** A 4x2 image: its left half red, its right half blue, decoded from PNG bytes. */
	private static BitmapImage halves() {
		final Bitmap b = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		b.eraseColor(RED);
		b.setPixel(2, 0, BLUE); b.setPixel(3, 0, BLUE); b.setPixel(2, 1, BLUE); b.setPixel(3, 1, BLUE);
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The image goes through PNG and fromBytes, so decoding is part of every test.
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		return BitmapImage.fromBytes(png.toByteArray(), png.size());
	}

	@Test
	public void anchorsPlaceTheImageAroundThePoint() {
		// Centred at 20,20, the image covers x 18 to 21 and y 19 to 20. With 8 | 32 at 10,10 it
		// covers x 6 to 9 and y 8 to 9, leaving 10,10 empty.
		g.drawImage(halves(), 20, 20, 1 | 2); // centred
		assertEquals(RED, target.getPixel(18, 19));
		assertEquals(BLUE, target.getPixel(21, 20));
		g.drawImage(halves(), 10, 10, 8 | 32); // x, y is the bottom right corner
		assertEquals(RED, target.getPixel(6, 8));
		assertEquals(BLUE, target.getPixel(9, 9));
		assertEquals(0, target.getPixel(10, 10));
		g.drawImage(null, 10, 10, 0); // draws nothing
	}

	@Test
	public void transformsMirrorAndTurnTheRegionAtItsDestination() {
		// Transform 2 mirrors and transform 3 turns half round; for two plain halves, both just
		// swap the colours in place.
		g.drawRotatedImage(halves(), 0, 0, 4, 2, 2, 10, 10); // mirrored
		assertEquals(BLUE, target.getPixel(10, 10));
		assertEquals(RED, target.getPixel(13, 11));
		g.drawRotatedImage(halves(), 0, 0, 4, 2, 3, 20, 20); // turned half round
		assertEquals(BLUE, target.getPixel(20, 20));
		assertEquals(RED, target.getPixel(23, 21));
		g.drawRotatedImage(halves(), 2, 0, 2, 2, 0, 30, 30); // a region: the blue half alone
		assertEquals(BLUE, target.getPixel(30, 30));
		assertEquals(0, target.getPixel(32, 30));
	}

	@Test
	public void theClipReplacesTheLastOne() throws Exception {
		// Canvas as an app targeting this release gets it: it rejects Region.Op.REPLACE.
		final Method compatibility = Canvas.class.getDeclaredMethod("setCompatibilityVersion", int.class);
		compatibility.setAccessible(true);
		compatibility.invoke(null, Build.VERSION.SDK_INT);
		try {
			final GraphicsCanvas g = new GraphicsCanvas(new Canvas(target));
			g.setClip(0, 0, 10, 10);
			g.setClip(20, 20, 10, 10);
			// A colour without alpha still paints opaque red.
			g.setColor(0xFF0000);
			g.fillRect(0, 0, 40, 40);
			assertEquals(0, target.getPixel(5, 5));
			assertEquals(RED, target.getPixel(25, 25));
			assertEquals(0, target.getPixel(35, 35));
		} finally {
			compatibility.invoke(null, 0);
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void aCropMustLieInsideTheImage() {
		final BitmapImage image = halves();
		// A whole-image crop gives back the same object. A crop starting at 3 with width 2 passes
		// the width of 4 and must throw.
		assertSame(image, BitmapImage.crop(image, 0, 0, 4, 2));
		assertEquals(BLUE, BitmapImage.crop(image, 2, 0, 2, 2).bitmap.getPixel(0, 0));
		BitmapImage.crop(image, 3, 0, 2, 2);
	}
}
