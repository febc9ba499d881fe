/*
 * A fixed pool of 16 preallocated projectiles that home in on PlayerSprite.instance, which must
 * exist before spawn or updates. spawn claims the first inactive slot and aims it. updateAll runs
 * each active projectile's state machine and adds it to SpriteList. A projectile bursts out
 * slowing down, then homes while accelerating, and on contact waits for its animation before
 * adding delay to the player and freeing the slot.
 */
package app.game;

import gef.graphics.GraphicsCanvas;

public final class Projectile extends Actor{
	
	/**
	 * setPool can replace this array, and getPool exposes it.
	 */
	private static Projectile[] pool=new Projectile[16];
	
	private int angle, speed, age;
	private boolean active;
	
	static{
		for(int i=0;i<pool.length;i++) {
			pool[i]=new Projectile();
		}
	}
	
	
	private Projectile() {
	}
	
	public static void drawProjectile(GraphicsCanvas canvas, int index) {
		Projectile p=pool[index];
		int x=p.stats[8]-Camera.getCameraX();
		int y=p.stats[9]-Camera.getCameraY()-16;
		pool[index].render(canvas,x,y);
	}
	
	public static void setPool(Projectile[] pool)
	{
		Projectile.pool=pool;
	}

	public static Projectile spawn(Actor owner)
	{
		Projectile object=null;
		for(int i=0;i<pool.length;i++)
		{
			if(!pool[i].active)
			{
				object=pool[i];
				pool[i].active=true;
				break;
			}
		}
		if(object==null)
		{
			// All 16 slots are busy, so nothing is spawned.
			return null;
		}
		// This uses owner minus player, the reverse of the vector state 1 uses, plus
		// MathUtil.random(30) minus 30.
		object.angle=MathUtil.angle(owner.stats[8]-PlayerSprite.instance.stats[8],-(owner.stats[9]-PlayerSprite.instance.stats[9]))+MathUtil.random(30)-30;
		// State 0 slows by one per frame from 16, then state 1 takes over.
		object.speed=16;
		object.age=0;
		// Fresh stats are allocated on each spawn, so no values carry over from the slot's
		// previous use.
		object.stats=new short[16];
		object.stats[8]=owner.stats[8];
		object.stats[9]=owner.stats[9];
		object.addFlag(8);
		object.addFlag(16);
		object.stats[7]=1;
		return object;
	}
	public static void updateAll()
	{
		for(int i=0;i<pool.length;i++)
		{

			if(pool[i].active)
			{
				pool[i].checkAction(pool[i].stats[3]);
				// checkAction may free the slot, so it is checked again before adding to
				// SpriteList.
				if(pool[i].active)
				{
					 SpriteList.add((short)i,(byte)4,pool[i].stats[8],pool[i].stats[9],(short)1);
				}
			}
		}
	}
	public static void renderAll()
	{
		for(int i=0;i<pool.length;i++)
		{
			if(pool[i].active)
			{
				if(pool[i].active)
				{
					 // This registers sprites like updateAll but without advancing any state.
					 SpriteList.add((short)i,(byte)4,pool[i].stats[8],pool[i].stats[9],(short)1);
				}
			}
		}
	}
	
	public static Projectile[] getPool()
	{
		return pool;
	}
	@Override
	public final boolean checkAction(short action) {
		boolean handled=true;
		age++;
		switch(action) {
			case 0:
				{
					moveTowards(angle,speed);
					// The projectile moves 17 times with speeds 16 down to 0. It then enters state
					// 1 at speed -1, so the first homing move runs backwards.
					speed--;
					if(speed<0) {
							setState((short)1);
					}
				}
				break;
			case 1:
				{
					// Homes in on the player, speeding up to 24
					angle=MathUtil.angle(PlayerSprite.instance.stats[8]-stats[8],-(PlayerSprite.instance.stats[9]-stats[9]));
					moveTowards(angle,speed);
					if(speed<24)
						speed++;
					// Contact within 16 ends homing, and stats[7] drops from 1 to 0.
					if(MathUtil.distance(PlayerSprite.instance.stats[8]-stats[8],PlayerSprite.instance.stats[9]-stats[9])<16)
					{
						setState((short)2);
						stats[7]=0;
					}
				}
				break;
			case 2:
			{
					if(isIdle()) {
						// Each hit adds 10, less the params[13] percentage, to the player's delay.
						PlayerSprite.instance.addDelay(10);
						active=false;
						removeFlag(16);
						removeFlag(8);
					}
				}
				break;
			default:
				handled=false;
		}
		return handled;
	}

	@Override
	public final byte mapDirection(short value) {
		return 0;
	}

	public final void release() {
		// This frees the slot without clearing flags 8 and 16 as a hit does.
		active=false;
	}

	@Override
	public final short computeAnimation(short direction, short state) {
		return 0;
	}

	@Override
	public final MapData getAnimator() {
		return Game.animators[Game.effectAnimator];
	}

	@Override
	public final void onCreate() {
	}

}
