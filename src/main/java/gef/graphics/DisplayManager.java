/*
 * Keeps the activity in a static field that GameSurfaceView's constructor reads, so it must be set
 * before any view is made.
 */
package gef.graphics;

import android.app.Activity;

/**
 * Holds the host activity and shows a view in it.
 */
public final class DisplayManager {
	/** The host activity, set before any view is built. */
	public static Activity context;

	/** Shows the view in the activity, unless it is shown already, and starts its frame loop. */
	public static void setCurrent(GameSurfaceView view) {
		// A view that is already attached is not set again, so a resume only restarts its loop.
		if (view.getParent() == null) {
			context.setContentView(view);
		}
		view.start();
	}

	private DisplayManager() {
	}
}
