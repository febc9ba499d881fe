/*
 * A key-driven sprite that records which arrow key is held and drives a timed state machine. setup
 * stores a bounding rectangle and enters state 3, while attach takes its frame from the id and
 * enters state 2. reset samples the keys only in states 0 and 1, and checkAction counts state 2
 * down through animation cycles. mapDirection and computeAnimation both translate through the
 * shared lookup table.
 */
package app.game;

public final class KeySprite extends Actor{
	
	/**
	 * Rows group values; mapDirection returns the row holding a value, and computeAnimation
	 * indexes [direction][state].
	 */
	public static final short[][] lookup= {{0,0,1,2},{3,3,4,5}};
	/**
	 * Copy of the rectangle passed to setup.
	 */
	private short boundLeft,boundTop,boundRight,boundBottom;
	/**
	 * Both stay -1 until the first reset call sets them.
	 */
	private short inputDirection=-1;
	private short inputFlag=-1;
	
	@Override
	public final void onCreate()
	{
	}
	@Override
	final public void attach(Actor owner, int id, int exps, boolean loop)
	{
		super.attach(owner,id,exps,loop);
		// The attach id doubles as the starting frame.
		setFrame((short)id);
		setState((short)2);
	}
	
	@Override
	public final void setup(short left, short top, short right, short bottom, boolean ready, Actor owner)
	{
		super.setup(left,top,right,bottom,ready,owner);
		boundLeft=left;
		boundTop=top;
		boundRight=right;
		boundBottom=bottom;
		setState((short)3);
		// stats[15] holds the facing, which is kept unchanged.
		setDirection((short)1,stats[15]);
	}
	
	@Override
	public final void reset() {
		// In states 0 and 1 the first held key wins, in order 1, 2, 4, 8. With none held,
		// inputDirection stays at the facing and inputFlag stays 0.
		inputFlag=0;
		inputDirection=stats[15];
		switch(stats[3]) {
			case 0: 
			case 1:
			if(KeyState.isHeld(Game.KEY_UP)) {
				inputDirection=2;
				inputFlag=1;
			} else if(KeyState.isHeld(Game.KEY_DOWN)) {
				inputDirection=3;
				inputFlag=1;
			} else if(KeyState.isHeld(Game.KEY_LEFT)) {
				inputDirection=0;
				inputFlag=1;
			} else if(KeyState.isHeld(Game.KEY_RIGHT)) {
				inputDirection=1;
				inputFlag=1;
			}
			break;
			default: break;
		}
	}
	
	@Override
	public final boolean checkAction(short state) {
		boolean handled=true;
		switch(state) {
		case 0: 
			return true;
		case 1: 
			return true;
		// Each call that finds the animation of stats[6] on its last frame takes one from
		// duration. For example, a duration of 3 ends after the third such call.
		case 2: if(Game.animators[stats[6]].isLastFrame(stats[7],frame)) {
			if(duration>0) {
			duration--;
			if(duration<=0) {
				owner.moving=false;
				// Without repeat the sprite stays in state 2 with duration at zero, so no further
				// countdown happens.
				if(repeat) {
					setDirection((short)0,stats[15]);
					setState((short)0);
				}
			}
		}
		}
			return true;
			case 3: return true;
			case 4: return true;
		default: handled=false;
		}
		return handled;
	}

	@Override
	public final byte mapDirection(short value) {
		if(value==-1) {
			return -1;
		} else {
		// Rows are scanned in order and the first match wins. For example, 4 returns 1, 0 returns
		// 0, and 6, which is in no row, returns -1.
		for(int i=0;i<lookup.length;i++) {
			for(int i2=0;i2<lookup[i].length;i2++) {
				if(value==lookup[i][i2]) {
					return (byte)i;
				}
			}
		}
		}
		return -1;
	}

	@Override
	public final short computeAnimation(short direction, short state) {
		// direction must be 0 or 1 and state 0 to 3, or the array access throws. For example,
		// direction 1 and state 2 give 4.
		return lookup[direction][state];
	}
}
