package gef.graphics;

import android.view.SurfaceView;

/** SKELETON */
public abstract class GameSurfaceView extends SurfaceView {
	protected boolean stopRequested;
	protected int[] offset = new int[2];
	protected GameSurfaceView() { super(DisplayManager.context); }
	abstract void update();
	protected abstract void paint(GraphicsCanvas g);
	public void pause() { stopRequested = true; }
}
