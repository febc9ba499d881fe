package gef.core.app.touch;

import android.view.MotionEvent;

/**
 * Takes touch events before a view's own handlers.
 */
public interface TouchDispatcher {
	/** @return true when the event was taken */
	boolean dispatch(MotionEvent event);

	/** Called once a frame, after the frame is painted. */
	void update();
}
