/*
 * Holds a single static switch that turns on Pathfinder's tracing of probed points; the class is
 * never instantiated.
 */
package app.game;

/**
 * Switches for debugging aids.
 */
public final class DebugOptions {
	/** When set, Pathfinder records every probed point in Pathfinder.pathPoints. */
	public static boolean tracePath = false;

	private DebugOptions() {
	}
}
