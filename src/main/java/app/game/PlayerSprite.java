/*
 * The player sprite's state machine, stat derivation and save format. Each frame reset turns a key
 * press in state 1 or 2 into a queued change, then checkAction applies the flee request, ends the
 * run outside the camera band, drifts by the bonus values and advances states. State 5 finishes
 * with the game-over screen. recomputeStats rebuilds the params values from item values, character
 * records and the skill tree. save and load must write and read fields in the same order.
 * Projectiles reach the player through the static instance.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import gef.graphics.GraphicsCanvas;
import leyozone.android.xsportsninjarunner.MainActivity;

public final class PlayerSprite extends StatSprite{
	/**
	 * Set by reset from a key press and consumed by checkAction in states 1 and 2.
	 */
	private byte nextState;
	/**
	 * Snapshot of stats[15] taken in reset. checkAction restores it through setMode if the facing
	 * changed in between.
	 */
	private byte layer;
	public int rank2;
	public boolean fleeing;
	public static PlayerSprite instance;
	private static boolean started=false;
	/**
	 * Only when true does save write the skill tree block.
	 */
	public static boolean hasExtra=false;
	protected boolean grounded;
	protected boolean crouching;
	private short[][] keys=new short[3][2];
	/**
	 * Every construction replaces the static instance with the newest player.
	 */
	public PlayerSprite() {
		instance=this;
	}
	protected WeaponDef mainItem, offItem;
	/**
	 * Indexed by each item's stat 6. load may replace the array with one of the saved length.
	 */
	protected WeaponDef[] itemSlots=new WeaponDef[4];
	@Override
	protected final void onHit(byte type) {
		switch(type) {
		case 2:
		case 3: 
			{
				// Hit types 2 and 3 move state 3 back to 1 and state 4 back to 2. Other states are
				// left alone.
				if(stats[3]==3) {
						super.setState((short)1);
						setDirection((short)1,stats[15]);
				} else if(stats[3]==4) {
					super.setState((short)2);
					setDirection((short)2,stats[15]);
				}
			}
			break;
		default: System.out.println("");
		}
	}
	
	@Override
	public final void reset() {
		nextState=0;
		layer=(byte)stats[15];
		switch(stats[3]) {
			case 1: 
			// KeyState.reset consumes the press so it cannot queue a second change. A press in
			// state 1 queues 3 and a press in state 2 queues 4.
			if(KeyState.hasPressed()) {
				KeyState.reset();
				nextState=3;
			}
			break;
			case 2:
			if(KeyState.hasPressed()) {
				KeyState.reset();
				nextState=4;
			}
			break;
		}
	}
	
	@Override
	public final boolean checkAction(short state) {
		boolean handled=true;
		if(fleeing&&stats[3]!=5) {
		// The request is applied once and then cleared. State 5 is never re-entered this way.
		instance.setDirection((short)5,instance.stats[15]);
		instance.setState((short)5);
		fleeing=false;
	}
	// Leaving the vertical camera bounds ends the run
	short[] bounds=Camera.getBounds();
	// The player survives while y lies strictly more than 15 inside the bounds. For example,
	// bounds 0 and 480 allow 16 to 464. State 5 skips the check.
	if((stats[9]>bounds[1]+15&&stats[9]<bounds[3]-15)||stats[3]==5) {

	} else {
		Game.focus=null;
		super.setState((short)5);
		setDirection((short)5,stats[15]);
	}
	short upType=Game.getSpeed(10);
	short downType=Game.getSpeed(11);
	// The speed values shift the drift. For example, bonusAttack 5 with speeds 2 and 1 moves 6
	// steps along the facing, while -5 moves 4 steps opposite. A bonusDefense of -5 moves 6 steps
	// in direction 3.
	if(bonusAttack>0) {
		moveSteps(stats[15],bonusAttack+upType-downType);
	} else if(bonusAttack<0){

		moveSteps(oppositeDirection(stats[15]),-(bonusAttack+upType-downType));
	}
	if(bonusDefense>0) {
		moveSteps((short)2,bonusDefense+upType-downType);
	} else if(bonusDefense<0){
		moveSteps((short)3,-(bonusDefense-upType+downType));
	}
	if(stats[3]!=5) {
	// The state changes only when moveSteps reports all 10 steps taken, so a blocked move retries
	// next frame.
	if(stats[3]==1) {
		if(moveSteps((short)3,10)==10) {
		super.setState((short)3);
		setDirection((short)3,stats[15]);
		}
	} else if(stats[3]==2) {
		if(moveSteps((short)2,10)==10) {
		super.setState((short)4);
		setDirection((short)4,stats[15]);
		}
	}
	}
		// This switches on the value passed in, so state changes made earlier in this call take
		// effect next frame.
		switch(state) {
		case 0: if((layer!=stats[15]))
			{
			setMode(layer);
			setDirection(direction,layer);
			}
			break;
		case 1: if(layer!=stats[15])
			{
			setMode(layer);
			setDirection(direction,layer);
			}
			switch(nextState) {
			case 3:
				// A queued press in state 1 jumps to state 4 and lifts y by 30.
				super.setState((short)4);setDirection((short)4,stats[15]);stats[9]-=30;break;
			}
			break;
		case 2: if(layer!=stats[15])
			{
			setMode(layer);
			setDirection(direction,layer);
			}
			switch(nextState) {
			case 4:
				// A queued press in state 2 jumps to state 3 and lowers y by 30.
				super.setState((short)3);setDirection((short)3,stats[15]);stats[9]+=30;break;
			}
			break;
		case 3: //FALL-THROUGH
		case 4: 
			break;
		// The run ends only after the state-5 animation goes idle. The game then switches to
		// STATE_OVER and an interstitial is shown. Falling through makes state 5 return false.
		case 5: if(isIdle()) {
			Game.focus=null;
			addFlag(256);
			removeFlag(128);
			removeFlag(16);
			removeFlag(8);
			Game.changeState(Game.STATE_OVER);
			MainActivity.chartboost.showInterstitial();
		}
		//FALL-THROUGH
		default: handled=false;
		}
		return handled;
	}
	
	@Override
	public final void render(GraphicsCanvas canvas, int x, int y) {
		super.render(canvas,x,y);
	}
	
	// Upgrades are pairs of {type, value}; a negative value is a percentage of the maximum
	public final void applyModifiers(WeaponDef item) {
		// Type 2 changes health against maximum params[1] and type 3 changes energy against
		// params[3]. For example, {2,-50} with params[1] 120 adds 60, and a value of 0 adds 0.
		// Other types advance by one entry only.
		short[] upgrades=item.getUpgrades();
		for(int i=0;i<upgrades.length;i++) {
			switch(upgrades[i]) {
				case 2:{
					if(upgrades[i+1]>0) {
						addHealth(upgrades[i+1]);
					} else {
					addHealth(Math.abs(params[1]*upgrades[i+1]/100));
					}
					i++;
				} break;
				case 3:{
					if(upgrades[i+1]>0) {
						addEnergy(upgrades[i+1]);
					} else {
					addEnergy(Math.abs(params[3]*upgrades[i+1]/100));
					}
					i++;
				}
				break;
			}
		}
	}
	
	public final void equipItem(WeaponDef item) {
		if(item!=null) {
		// A null item or a negative slot leaves the slots unchanged. A slot of 4 or more throws.
		short slot=item.getStat(6);
		if(slot<0) {
			return;
		} else {
			itemSlots[slot]=item;
		}
		}
	}
	
	@Override
	public final void save(DataOutputStream stream) throws IOException{
		super.save(stream);
		if(itemSlots==null) {
			stream.writeBoolean(false);
		} else {
		stream.writeBoolean(true);
		// Empty slots are written as -1. load reads them back as null.
		stream.writeShort(itemSlots.length);
		for(int i=0;i<itemSlots.length;i++) {
			if(itemSlots[i]!=null) {
			stream.writeShort((short)itemSlots[i].getIndex());
			} else {
				stream.writeShort((short)-1);
			}
		}
		}
		if(mainItem==null) {
			stream.writeShort((short)-1);
		} else {
			stream.writeShort((short)mainItem.getIndex());
		}
		if(offItem==null) {
			stream.writeShort((short)-1);
		} else {
		stream.writeShort((short)offItem.getIndex());
		}
		// writeByte keeps only the low 8 bits, so rank2 round-trips only within -128 to 127.
		stream.writeByte(rank2);
		if(!hasExtra) {
			stream.writeBoolean(false);
		} else {
			stream.writeBoolean(true);
			if(GameData.skillTree!=null) {
				stream.writeBoolean(true);
				GameData.skillTree.save(stream);
			} else {
				stream.writeBoolean(false);
			}
		}
	}
	
	@Override
	public final void load(DataInputStream stream) throws IOException{
		super.load(stream);
		// A false flag keeps the existing slots, so older data without slots still loads.
		if(stream.readBoolean())
		{
			short length=stream.readShort();
			itemSlots=new WeaponDef[length];
			for(int i=0;i<itemSlots.length;i++) {
				short item=stream.readShort();
				if(item>=0) {
					itemSlots[i]=WeaponDef.forIndex(item);
				} else {
					itemSlots[i]=null;
				}
					
			}
		}
		short item=stream.readShort();
		if(item==-1) {
			mainItem=null;
		} else {
			mainItem=WeaponDef.forIndex(item);
		}
		item=(stream.readShort());
		if(item==-1) {
			offItem=null;
		} else {
			offItem=WeaponDef.forIndex(item);
		}
		rank2=stream.readByte();
		// When either flag is false, GameData.skillTree keeps its current value.
		if(stream.readBoolean()) {
			if(stream.readBoolean()) {
				GameData.skillTree=SkillTree.create(this);
			GameData.skillTree.load(stream);
			}
		}
	}
	
	// Recomputes the stats from base values plus item and menu modifiers
	public final void recomputeStats() {
		int value=0;
		int form;
		int penalty;
		// Each of the six stats works the same way. The item value for type, level and stat is the
		// base. Positive character values add to the base, while zero or negative ones sum into a
		// percentage penalty. The skill tree adds modifiers[t] and modifiers[t+7], and the result
		// is abs(penalty*form/100)+form. For example, form 100 with penalty -20 gives 120.
		form=GameData.getItemValue(params[0],params[9],2);
		CharacterDef[] characters=GameData.getCharacters();
		penalty=0;
		for(int i=0;i<characters.length;i++) {
			DataRecord object=characters[i];
			if(object!=null) {
				if(object.getStat(2)>0) {
					form+=object.getStat(2);
				} else {
					penalty+=object.getStat(2);
				}
			}
		}
		if(GameData.skillTree!=null) {

			form+=GameData.skillTree.modifiers[2];
			penalty+=GameData.skillTree.modifiers[9];
		}
		params[1]=Math.abs(penalty*form/100)+form;
		// The current health is clamped to the new maximum. The same is done for energy below.
		if(params[2]>params[1]) {
			params[2]=params[1];
		} 
		form=GameData.getItemValue(params[0],params[9],3);
		penalty=0;
		for(int i=0;i<characters.length;i++) {
			DataRecord object=characters[i];
			if(object!=null) {
				if(object.getStat(3)>0) {
					form+=object.getStat(3);
				} else {
					penalty+=object.getStat(3);
				}
			}
		}
		if(GameData.skillTree!=null) {
			form+=GameData.skillTree.modifiers[3];
			penalty+=GameData.skillTree.modifiers[10];
		}
		params[3]=Math.abs(penalty*form/100)+form;
		if(params[4]>params[3]) {
			params[4]=params[3];
		}
		form=GameData.getItemValue(params[0],params[9],0);
		penalty=0;
		for(int i=0;i<characters.length;i++) {
			DataRecord object=characters[i];
			if(object!=null) {
				if(object.getStat(0)>0) {
					form+=object.getStat(0);
				} else {
					penalty+=object.getStat(0);
				}
			}
		}
		if(GameData.skillTree!=null) {
			form+=GameData.skillTree.modifiers[0];
			penalty+=GameData.skillTree.modifiers[7];
		}
		params[5]=Math.abs(penalty*form/100)+form;
		
		form=GameData.getItemValue(params[0],params[9],1);
		penalty=0;
		for(int i=0;i<characters.length;i++) {
			DataRecord object=characters[i];
			if(object!=null) {
				if(object.getStat(1)>0) {
					form+=object.getStat(1);
				} else {
					penalty+=object.getStat(1);
				}
			}
		}
		if(GameData.skillTree!=null) {
			form+=GameData.skillTree.modifiers[1];
			penalty+=GameData.skillTree.modifiers[8];
		}
		params[6]=Math.abs(penalty*form/100)+form;
		
		form=GameData.getItemValue(params[0],params[9],4);
		penalty=0;
		for(int i=0;i<characters.length;i++) {
			DataRecord object=characters[i];
			if(object!=null) {
				if(object.getStat(4)>0) {
					form+=object.getStat(4);
				} else {
					penalty+=object.getStat(4);
				}
			}
		}
		if(GameData.skillTree!=null) {

			form+=GameData.skillTree.modifiers[4];
			penalty+=GameData.skillTree.modifiers[11];
		}
		params[8]=Math.abs(penalty*form/100)+form;
		
		form=GameData.getItemValue(params[0],params[9],5);
		penalty=0;
		for(int i=0;i<characters.length;i++) {
			DataRecord object=characters[i];
			if(object!=null) {
				if(object.getStat(5)>0) {
					form+=object.getStat(5);
				} else {
					penalty+=object.getStat(5);
				}
			}
		}
		if(GameData.skillTree!=null) {
			form+=GameData.skillTree.modifiers[5];
			penalty+=GameData.skillTree.modifiers[12];
		}
		params[7]=Math.abs(penalty*form/100)+form;
		
		
		// params[13] and params[14] are percentage reductions read by addDelay and addExperience.
		for(int i=0;i<characters.length;i++) {
			DataRecord object=characters[i];
			if(object!=null) {
				value+=object.getStat(6);
			}
		}
		params[13]=value;
		value=0;
		for(int i=0;i<characters.length;i++) {
			DataRecord object=characters[i];
			if(object!=null) {
				value+=object.getStat(7);
			}
		}
		params[14]=value;
	}
	public final void resetTimer()
	{
		params[12]=0;
	}
	public final void addDelay(int value)
	{
		// Integer division truncates the reduction. For example, params[13] 25 and value 10 adds
		// 8.
		params[12]+=value-((params[13]*value)/100);
	}
	@Override
	public final void setState(short state)
	{
		super.setState(state);
	}
	@Override
	public final short computeAnimation(short dir, short arrive)
    {
    	return dir;
    }
	public final void addExperience(int value) {
		params[10]+=value-((params[14]*value)/100);
		int stage;
		// With params[0] below zero, stage is -1 and no advance happens.
		if(params[0]<0) {
			stage=-1;
		} else {
		stage=params[9];
		// The loop climbs while experience exceeds each stage's threshold. advanceStage runs once
		// however many stages were passed.
		while(params[10]>GameData.getItemValue(params[0],stage,6)) {
			stage++;
		}
		}
		if(stage>params[9]) {
			GameData.advanceStage(this);
		}
	}
	@Override
	public final byte mapDirection(short value)
	{
    	return (byte)value;
    }
	@Override
	public final void setFrame(short state) {
		super.setFrame(state);
		// Every frame change clears both posture flags.
		grounded=false;
		crouching=false;
    }
	@Override
	public final void onCreate() {
		params=new int[16];
		// When stats[17] is 1 the stage data is loaded. Any other nonzero value sets default
		// stats, and 0 leaves all params at zero.
		if(stats[17]==1)
		{
			GameData.loadStage(this);
		} else if(stats[17]!=0)
		{
			params[1]=100;
			params[2]=100;
			params[3]=100;
			params[4]=100;
			params[5]=10;
			params[6]=15;
			params[8]=10;
			params[7]=10;
			params[10]=0;
			params[11]=100;
		}
		stats[3]=0;
		stats[15]=1;
		setDirection((short)0,stats[15]);
	}
}
