package app.game;

import gef.graphics.GraphicsCanvas;

/**
 * Enemies come from a fixed pool of 16 created at class load.
 */
public final class Enemy extends Actor {

	private WeaponDef item;
	private boolean active;
	
	private static Enemy[] pool;

	/**
	 * index must be 0-15. Map position is made screen-relative by subtracting the camera.
	 */
	public static void drawPooled(final GraphicsCanvas g, final int index) {
		final Enemy enemy = Enemy.pool[index];
		enemy.render(g, enemy.stats[8] - Camera.getCameraX(), enemy.stats[9] - Camera.getCameraY());
	}

	/**
	 * The item a pickup gives is stats[16] of its level entry; a negative one gives nothing.
	 */
	@Override
	public final void onCreate() {
		this.item = WeaponDef.forIndex(this.stats[16]);
	}

	@Override
	public final boolean checkAction(final short action) {
		boolean handled = true;
		switch (action) {
		case 0: {
			if (this.isIdle()) {
				this.setState((short) 1);
				this.stats[7] = 1;
				break;
			}
			break;
		}
		case 1: {
			// Moves from state 1 to state 2 once the player is within 8 px.
			if (MathUtil.distance(PlayerSprite.instance.stats[8] - this.stats[8],
					PlayerSprite.instance.stats[9] - this.stats[9]) < 8) {
				this.setState((short) 2);
				this.stats[7] = 2;
				break;
			}
			break;
		}
		case 2: {
			// After the state-2 animation ends, the enemy deactivates, drops flags 8 and 16, and
			// adds item to GameData.
			if (this.isIdle()) {
				this.active = false;
				this.removeFlag(8);
				this.removeFlag(16);
				GameData.addItem(this.item);
				break;
			}
			break;
		}
		default: {
			handled = false;
			break;
		}
		}
		return handled;
	}

	@Override
	public final byte mapDirection(final short direction) {
		return 0;
	}

	@Override
	public final short computeAnimation(final short direction, final short previous) {
		return 0;
	}

	static {
		Enemy.pool = new Enemy[16];
		for (int i = 0; i < Enemy.pool.length; ++i) {
			Enemy.pool[i] = new Enemy();
		}
	}
}
