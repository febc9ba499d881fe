package app.game;

import gef.graphics.GraphicsCanvas;

/**
 * <code>PooledActor</code> represents a displayed sprite animation. This class does not store animation data.
 */
public final class PooledActor {
	public boolean cameraRelative, finished;
	public int ticks;
	public short typeIndex, frameIndex;

	/** Instance pool. This is a fixed capacity resource. */
	private static PooledActor[] pool = new PooledActor[127];
	/** Draw parameters of each pool slot. */
	private static short[][] params = new short[127][3];
	/** Used instance pool flags. */
	private static byte[] inUse = new byte[127];
	/** The animation progress indicator. */
	public short[] progress = new short[2];

	public PooledActor(final short typeIndex, final short frameIndex, final int ticks) {
		this.reset(typeIndex, frameIndex, ticks);
	}

	/**
	 * Claims the first free slot, or returns null when all 127 are in use. The slot's draw params
	 * get the x and y arguments, with params[i][2] fixed at 1. The actor itself is reset to
	 * frame 0 with no tick count. Throws NullPointerException if initPool has not run.
	 */
	public static PooledActor allocate(final short typeIndex, final short x, final short y) {
		for (int i = 0; i < PooledActor.pool.length; ++i)
			if (PooledActor.inUse[i] == 0) {
				inUse[i] = 1;
				PooledActor.pool[i].reset(typeIndex, (short)0, 0);
				params[i][0] = x; params[i][1] = y; params[i][2] = 1;
				return PooledActor.pool[i];
			}

		return null;
	}

	/**
	 * Draws a slot using its params as x, y and cycles, and frees the slot once update reports
	 * finished. An out-of-range index, an empty slot or a free slot does nothing.
	 */
	public static void drawAndFree(final GraphicsCanvas g, final int index) {
		if ((index >= 0 && index < PooledActor.pool.length)
				&& (PooledActor.pool[index] != null)
				&& (PooledActor.inUse[index] != 0))
			if (PooledActor.pool[index].update(g, params[index][0],
					params[index][1], params[index][2], false))
			{
				if ((index >= 0 && index < PooledActor.pool.length)
						&& (PooledActor.pool[index] != null)
						&& (PooledActor.inUse[index] != 0))
					PooledActor.inUse[index] = 0;
			}
	}

	/**
	 * Draws this animation to a specified <code>Graphics</code> context and advances it.
	 * @param g
	 * @param x
	 * @param y
	 * @param cycles
	 * @param progress
	 * @param f
	 * @return true if the animation finished
	 */
	private boolean updateAndDraw(final GraphicsCanvas g, int x, int y,
				final int cycles, final short[] progress, final boolean f) {
		// If null type, then we are already finished
		if (this.typeIndex < 0) return true;

		MapData ca;
		try {
			ca = Game.animators[this.typeIndex];
			if (this.cameraRelative) {
				x -= Camera.getCameraX();
				y -= Camera.getCameraY();
			}
			if (progress[0] >= ca.getStepCount(this.frameIndex))
				System.out.println("debug!");

			// Draw the animation to the screen
			ca.draw(g, this.frameIndex, progress[0], x, y - cycles, f);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		// Check if we finished the animation cycles
		ca = Game.animators[this.typeIndex];
		if (ca != null) ca.isLastFrame(this.frameIndex, this.progress);
		// One tick is used each time progress returns to 0,0. With ticks at 0 or below, the actor
		// never finishes by count.
		if (this.progress[0] == 0 && this.progress[1] == 0) if (this.ticks > 0) {
			--this.ticks;
			if (this.ticks == 0) this.finished = true;
		}

		// Return the finish state
		return this.finished;
	}

	/**
	 * Clears the pooled sprite list table.
	 */
	public static void initPool() {
		for (int i = 0; i < PooledActor.pool.length; ++i) {
			// Type and frame of -1 mark an empty actor, and isFinished reports it as finished.
			PooledActor.pool[i] = new PooledActor((short)-1, (short)-1, -1);
			PooledActor.inUse[i] = 0;
		}
	}

	/**
	 * Stores all active pooled sprites.
	 */
	public static void flushActive() {
		// Hands each in-use slot to SpriteList with its index and draw params. The slots stay in
		// use.
		for (int i = 0; i < PooledActor.pool.length; ++i)
			if (PooledActor.inUse[i] == 1) if (PooledActor.pool[i] != null)
				SpriteList.add((short)i, (byte)3,
					params[i][0], params[i][1], params[i][2]);
	}

	/**
	 * Resets the animation state.
	 * @param frameIndex
	 */
	public void reset(final short typeIndex, final short frameIndex, final int ticks) {
		this.typeIndex = typeIndex;
		this.frameIndex = frameIndex;
		this.progress[1] = this.progress[0] = 0;
		this.ticks = ticks;
		this.finished = false;
		this.cameraRelative = false;
	}

	/**
	 * Returns true if the animation finished
	 * @return
	 */
	public boolean isFinished() {
		if (this.typeIndex == -1) if (this.frameIndex == -1) return true;

		return this.finished;
	}

	public boolean update(final GraphicsCanvas g, final int x, final int y,
			final int mCycles, final boolean f)
	{
		return this.updateAndDraw(g, x, y, mCycles, this.progress, f);
	}
}
