/*
 * Drives a sprite that reacts to PlayerSprite.instance. onCreate copies nineteen params from level
 * stats and places the sprite. Each checkAction call then faces the player, picks a state from
 * distances and random rolls, shifts the position by bonusAttack and bonusDefense, and handles
 * actions 5 and 6. render draws the sprite, any attached component and floating texts.
 */
package app.game;

import gef.graphics.GraphicsCanvas;

public final class Chaser extends StatSprite {
	public static Chaser instance;
	public static boolean paused = false;
	protected byte state;
	protected short playerDirection;
	protected int attackCooldown;
	protected WeaponDef[] weapons;
	protected int[] weaponAmmo;

	public Chaser() {
		this.weapons = new WeaponDef[4];
		this.weaponAmmo = new int[4];
		// Each construction replaces the static instance, so only the latest Chaser is reachable
		// through it.
		Chaser.instance = this;
	}

	@Override
	protected final void onHit(final byte type) {
	}

	@Override
	public final void render(final GraphicsCanvas graphicsCanvas, int x, int y) {
		super.render(graphicsCanvas, x, y);

		if (this.component != null) {
			// For kind 19 the component is drawn 96 pixels higher; it is dropped once its update
			// returns true.
			y += ((this.stats[0] == 19) ? -96 : 0);
			if (this.component.update(graphicsCanvas, x, y, this.stats[4], this.stats[15] == 0)) {
				this.component = null;
			}
		}
		this.drawFloatingTexts(graphicsCanvas);
	}

	@Override
	public final boolean checkAction(final short action) {
		boolean handled = true;
		if (this.attackCooldown > 0) {
			--this.attackCooldown;
		}
		final Actor player = PlayerSprite.instance;
		// Priority order: state 2 when the cooldown is spent, the player is nearer than
		// params[16], a params[15] roll passes and pickIndex finds an index; else 3 when nearer
		// than params[18] and either within 16 or a stats[40] roll passes; else 1.
		this.state = 0;
		if (this.stats[8] < player.stats[8]) {
			this.playerDirection = 1;
		} else {
			this.playerDirection = 0;
		}
		final int distance = MathUtil.distance(player.stats[8] - this.stats[8], player.stats[9] - this.stats[9]);
		if (this.attackCooldown <= 0 && MathUtil.distance(player.stats[8] - this.stats[8], player.stats[9] - this.stats[9])
				< params[16]
				&& MathUtil.roll(
						params[15])) {
			this.kind = (byte) MathUtil.pickIndex(this.weaponAmmo);
			if (this.kind >= 0) {
				this.state = ((this.state != 0) ? this.state : 2);
			}
		}
		if (distance < params[18]) {

			if (distance < 16) {
				this.state = ((this.state != 0) ? this.state : 3);
			} else {

				if (MathUtil.roll(this.stats[40])) {
					this.state = ((this.state != 0) ? this.state : 3);
				}
			}
		}
		this.state = ((this.state != 0) ? this.state : 1);
		if (this.bonusAttack > 0) {
			// A positive bonusAttack pushes x forward with random jitter; a negative one moves
			// that many steps against the facing.
			this.stats[8] += this.bonusAttack + MathUtil.random(10) - MathUtil.random(11);
		} else if (this.bonusAttack < 0) {
			this.moveSteps(oppositeDirection(this.stats[15]), -this.bonusAttack);
		}
		if (this.bonusDefense > 0) {
			this.moveSteps((short) 2, this.bonusDefense);
		} else if (this.bonusDefense < 0) {
			this.moveSteps((short) 3, -this.bonusDefense);
		}
		switch (action) {
		case 0: {
			break;
		}
		case 5: {
			if (this.isIdle()) {
				this.addFlag(256);
				this.removeFlag(128);
				this.removeFlag(16);
				this.removeFlag(8);
				this.setState((short) 0);
				this.setDirection((short) 0, this.stats[15]);
				// Once idle, spawns params[12] projectiles and awards params[13] experience to the
				// player.
				for (int i = 0; i < params[12]; ++i) {
					Projectile.spawn(this);
				}
				PlayerSprite.instance.addExperience(params[13]);
				break;
			}
			break;
		}
		case 6: {
			if (this.isIdle() && this.stateTicks > 1) {
				this.setState((short) 0);
				this.setDirection((short) 0, this.stats[15]);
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
		return (byte) direction;
	}

	@Override
	public final short computeAnimation(final short direction, final short previous) {
		return direction;
	}

	@Override
	public final void onCreate() {
		this.params = new int[19];
		// The level entry carries the params as stats 20 to 38.
		for (int i = 0; i < this.params.length; ++i) {
			this.params[i] = this.stats[20 + i];
		}
		this.setState((short) 6);
		this.setMode(this.mode);
		this.setDirection(this.nextDirection, this.stats[15]);
		this.stats[8] = this.homeX;
		this.stats[9] = this.homeY;
		this.setState((short) 0);
		this.setDirection((short) 0, (short) 0);
		// After the state reset, x is set to 200 while y keeps homeY.
		this.stats[8] = 200;
		this.removeFlag(16);
	}
}
