/*
 * Drives a subclass through a Handler on the main looper. start posts the frame Runnable, which
 * calls update and then renderFrame and posts itself again FRAME_MS later. pause sets
 * stopRequested and drops the pending post.
 */
package gef.graphics;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

/**
 * A SurfaceView with a frame loop on the main looper: every FRAME_MS it calls update() and then
 * renderFrame(), until pause() or a stop request.
 */
public abstract class GameSurfaceView extends SurfaceView {
	/** The time between two frames, in milliseconds. */
	public static final int FRAME_MS = 50;

	protected boolean stopRequested;
	protected int[] offset = new int[2];

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** One frame; it posts the next one, so that at most one is ever waiting. */
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (stopRequested) {
				return;
			}
			update();
			renderFrame();
			// Checked again because stopRequested can be set during update or renderFrame of this
			// very frame.
			if (!stopRequested) {
				handler.removeCallbacks(this);
				handler.postDelayed(this, FRAME_MS);
			}
		}
	};

	/** The view takes the activity that DisplayManager holds. */
	protected GameSurfaceView() {
		super(DisplayManager.context);
	}

	abstract void update();

	protected abstract void paint(GraphicsCanvas g);

	public abstract void renderFrame();

	/** Starts the frame loop, or goes on with the one running. */
	void start() {
		stopRequested = false;
		// Removing any pending frame first keeps two loops from running when start is called
		// twice.
		handler.removeCallbacks(frame);
		handler.post(frame);
	}

	/** Stops the frame loop. */
	public void pause() {
		stopRequested = true;
		handler.removeCallbacks(frame);
	}
}
