package gef.graphics;

import android.app.Activity;

/** SKELETON */
public final class DisplayManager {
	public static Activity context;
	public static void setCurrent(GameSurfaceView view) {}
}
