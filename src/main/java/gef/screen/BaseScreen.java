/*
 * Abstract GameLifecycle base whose pause only calls the parent's pause and cannot be overridden.
 */
package gef.screen;

import gef.core.app.GameLifecycle;

public abstract class BaseScreen extends GameLifecycle {	

	protected BaseScreen() {
	}
	@Override
	public final void pause() {
		super.pause();
	}

}
