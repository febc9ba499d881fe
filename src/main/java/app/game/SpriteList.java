/*
 * Collects the frame's sprites into a fixed pool of 256 entries kept sorted by y, then draws them
 * in that order by kind: registered actors through Game.actors, pooled actors and projectiles by
 * their pool slot. clear must run before a frame's adds, and draw reads the list as it was last
 * built.
 */
package app.game;

import gef.graphics.GraphicsCanvas;

/**
 * The frame's draw list. Entries are kept ordered by y, so lower sprites are drawn over higher
 * ones, and each is drawn by its kind.
 */
public final class SpriteList {
	/** A registered actor, by its slot in Game's actor list. */
	public static final byte KIND_ACTOR = 1;
	/** A PooledActor slot. */
	public static final byte KIND_POOLED = 3;
	/** A Projectile pool slot. */
	public static final byte KIND_PROJECTILE = 4;

	/** Each entry is {index, kind, x, y, extra}. */
	private static final short[][] entries = new short[256][5];
	private static int count;

	private SpriteList() {
	}

	public static void clear() {
		count = 0;
	}

	/** Inserts an entry after every entry with a y not above its own. A full list drops it. */
	public static void add(final short index, final byte kind, final short x, final short y, final short extra) {
		// Once all 256 entries are used, later sprites that frame are silently not drawn.
		if (count == entries.length) return;
		int i = count++;
		final short[] entry = entries[i];
		// An insertion sort: entries with a greater y shift one place right, and equal y keeps
		// insertion order. The spare row object is reused, so nothing is allocated. Example: ys 10
		// and 30 plus a new 20 end as 10, 20, 30.
		for (; i > 0 && entries[i - 1][3] > y; i--) {
			entries[i] = entries[i - 1];
		}
		entries[i] = entry;
		entry[0] = index;
		entry[1] = kind;
		entry[2] = x;
		entry[3] = y;
		entry[4] = extra;
	}

	public static void draw(final GraphicsCanvas g) {
		for (int i = 0; i < count; i++) {
			final short[] entry = entries[i];
			switch (entry[1]) {
			case KIND_ACTOR:
				final Actor actor = Game.actors[entry[0]];
				// Positions are map pixels, so the camera offset is subtracted to get screen
				// coordinates.
				actor.render(g, entry[2] - Camera.getCameraX(), entry[3] - Camera.getCameraY());
				break;
			case KIND_POOLED:
				// Pooled actors are drawn and their slots freed in the same call.
				PooledActor.drawAndFree(g, entry[0]);
				break;
			case KIND_PROJECTILE:
				Projectile.drawProjectile(g, entry[0]);
				break;
			default:
				break;
			}
		}
	}
}
