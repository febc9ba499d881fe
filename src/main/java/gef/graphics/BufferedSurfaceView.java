/*
 * Renders frames onto the view's SurfaceHolder and turns touches into onTouchDown and onTouchUp
 * calls for subclasses. renderFrame locks the surface canvas, points the shared GraphicsCanvas at
 * it, calls paint, then posts it; update forwards to onUpdate.
 */
package gef.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import gef.core.app.ScreenSize;
import gef.core.app.touch.TouchDispatcher;

/**
 * BufferedSurfaceView 提供基于SurfaceHolder的绘制代码，
 * 使用者需要实现onUpdate接口来更新游戏逻辑，
 */
public abstract class BufferedSurfaceView extends GameSurfaceView {
	/**
	 * Static, so it switches touch dispatch for every instance at once; when false, touches skip
	 * the dispatcher and it gets no per-frame update.
	 */
	public static boolean enabled = true;
	
	private Bitmap buffer;
	private Canvas bufferCanvas;
	private GraphicsCanvas painter;
	private int lastTouchX, lastTouchY;
	private TouchDispatcher touchHandler;
	private SurfaceHolder surfaceHolder;
	protected BufferedSurfaceView() {
		// The painter first targets this ScreenSize bitmap, until renderFrame swaps in the surface
		// canvas.
		buffer = Bitmap.createBitmap(ScreenSize.width, ScreenSize.height, Bitmap.Config.ARGB_8888);
 		bufferCanvas = new Canvas(buffer);
 		
		painter = new GraphicsCanvas(bufferCanvas);
		surfaceHolder = getHolder();

	}
	
	public final void requestStop() {
		stopRequested = true;
	}
	protected void onTouchDown(int x, int y) {}
	protected void onTouchUp(int x, int y) {}
	protected void onUpdate() {}

	@Override
	final void update() {
		onUpdate();
	}

	public final void renderFrame() {
		//get Canvas from holder for rendering
		Canvas canvas = surfaceHolder.lockCanvas();
		if(canvas != null) {
			// point the painter at the surface canvas
			painter.setCanvas(canvas);
 			paint(painter);
			if(touchHandler != null && enabled) {
				touchHandler.update();
			}
			// draw the pixels to the surface
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// The view's own down/up handling runs when there is no dispatcher, dispatch is disabled,
		// or dispatch returns false.
		if (touchHandler == null || !enabled || !touchHandler.dispatch(me)) {
			switch (me.getAction()) 
			{
				case MotionEvent.ACTION_DOWN :
					lastTouchX = (int) me.getX();
					lastTouchY = (int) me.getY();
					// Subtracting offset gives coordinates relative to the drawing origin; a down
					// at (120, 80) with offset (20, 0) reports (100, 80).
					onTouchDown(lastTouchX - offset[0], lastTouchY - offset[1]);
					break;
				case MotionEvent.ACTION_UP :
					lastTouchX = -1;
					lastTouchY = -1;
					int upx = (int) me.getX();
					int upy = (int) me.getY();
					onTouchUp(upx-offset[0], upy-offset[1]);
					break;
				case MotionEvent.ACTION_MOVE :
					break;
				default:
					Log.d("onTouchEvent", "action="+me.getAction());
			}
 		}
 		// Every event is reported as consumed, whether or not anything handled it.
 		return true;
	}

}
