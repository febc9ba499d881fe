/*
 * A base for screens that the host starts, pauses and destroys, where pause() only forwards to
 * pauseApp.
 */
package gef.core.app;

/**
 * The life cycle of a screen that the host activity drives: started, paused and destroyed.
 */
public abstract class GameLifecycle {

	public abstract void startApp();

	public abstract void pauseApp();

	public abstract void destroyApp();

	/** Pauses the screen through pauseApp. */
	public void pause() {
		pauseApp();
	}
}
