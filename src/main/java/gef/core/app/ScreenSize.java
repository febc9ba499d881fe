/*
 * Holds the screen size in plain static fields, which read 0 until the host sets them.
 */
package gef.core.app;

/**
 * The size of the screen in pixels, set by the host activity before any view is built.
 */
public final class ScreenSize {
	public static int width;
	public static int height;

	private ScreenSize() {
	}
}
