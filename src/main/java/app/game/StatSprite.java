/*
 * A base for sprites with params, where params[1] and params[3] are the maxima for the current
 * values params[2] and params[4]. addHealth and addEnergy clamp the current value into the range 0
 * to maximum. Floating value texts rise above the sprite and expire after ten draws.
 */
package app.game;

import java.util.Vector;

import gef.graphics.GraphicsCanvas;

public abstract class StatSprite extends Actor{
	
	protected PooledActor component;
	// Floating value texts, each entry is {value, age}
	protected Vector floatingTexts=new Vector();
	
	protected final void addHealth(int value)
	{
		// For example, 90 plus 30 with a maximum of 100 gives 100, and 10 minus 30 gives 0.
		params[2]+=value;
		if(params[2]<0)
		{
			params[2]=0;
		} else if(params[2]>params[1])
		{
			params[2]=params[1];
		}
	}
	protected final void addEnergy(int value)
	{
		params[4]+=value;
		if(params[4]<0)
		{
			params[4]=0;
		} else if(params[4]>params[3])
		{
			params[4]=params[3];
		}
	}
	public final void drawFloatingTexts(GraphicsCanvas canvas)
	{
		for(int i=0;i<floatingTexts.size();i++) {
		int[] effect=(int[])floatingTexts.elementAt(i);
		int text=effect[0];
		int age=effect[1];
		int color=5;
			// Negative values use color 6 and the rest color 5.
			if(text>=0)
			{
			
			}
			else
			{
				color=6;
			}
			MenuScreen.drawText(canvas,text+"",stats[8]-Camera.getCameraX(),stats[9]-Camera.getCameraY()-80-age*4,color);
			age++;
			// Texts rise for ten frames and are then dropped
			floatingTexts.removeElementAt(i);
			if(age<10)
			{
				floatingTexts.insertElementAt(new int[] {text,age}, i);
			}
			else
			{
				// The following text moved up into this index.
				i--;
			}
		}
	}
	
	@Override
	public final void attach(Actor owner, int id, int exps, boolean loop)
	{
		super.attach(owner,id,exps,loop);
	}
	@Override
	public final void setup(short x, short y,short dx,short dy, boolean ready, Actor owner)
	{
		super.setup(x,y,dx,dy,ready,owner);
	}
}
