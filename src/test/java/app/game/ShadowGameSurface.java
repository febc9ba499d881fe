/*
 * Redirects SurfaceView.getHolder under Robolectric so everything the game draws through the
 * holder lands in an ordinary bitmap, the newest of which tests read through last.
 */
package app.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

import gef.core.app.ScreenSize;

/** The device's surface: lockCanvas paints into a bitmap of the screen's size (last = the newest). */
@Implements(SurfaceView.class)
public class ShadowGameSurface extends ShadowView {
	static Bitmap last;

	@Implementation
	protected SurfaceHolder getHolder() {
		// Each call makes a fresh bitmap at ScreenSize's current size and stores it as last; a
		// holder fetched earlier keeps drawing into its older bitmap.
		final Bitmap bitmap = last = Bitmap.createBitmap(ScreenSize.width, ScreenSize.height, Bitmap.Config.ARGB_8888);
		return new SurfaceHolder() {
			@Override public Canvas lockCanvas() { return new Canvas(bitmap); }
			@Override public Canvas lockCanvas(Rect dirty) { return new Canvas(bitmap); }
			// Posting does nothing, since the canvas has already drawn into the bitmap; callbacks
			// are dropped, so no surface event is ever sent.
			@Override public void unlockCanvasAndPost(Canvas canvas) {}
			@Override public void addCallback(Callback callback) {}
			@Override public void removeCallback(Callback callback) {}
			@Override public boolean isCreating() { return false; }
			@Override public void setType(int type) {}
			@Override public void setFixedSize(int width, int height) {}
			@Override public void setSizeFromLayout() {}
			@Override public void setFormat(int format) {}
			@Override public void setKeepScreenOn(boolean screenOn) {}
			@Override public Surface getSurface() { return null; }
			@Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
		};
	}
}
