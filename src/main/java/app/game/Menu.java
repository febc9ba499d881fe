/*
 * Runs a cursor actor over a static list of item actors sorted by id. Arrow keys move the cursor,
 * and the status-16 item beneath it is highlighted through setDirection. A confirm press on that
 * item plays state 1, then sends EVENT_SELECT with the item's id. The list is shared by all Menu
 * instances; addItem fills it and clearItems empties it.
 */
package app.game;

import java.util.Enumeration;
import java.util.Vector;

public final class Menu extends Actor {
	
	private static final byte[][] typeTable;
	
	/**
	 * Shared by every Menu; items are kept ordered by stats[1].
	 */
	private static Vector menuItems;
	
	/**
	 * Index into menuItems of the highlighted item, or -1 for none.
	 */
	private byte selectedIndex;

	public static Actor itemAt(final int index) {
		if (index >= 0 && index < Menu.menuItems.size()) {
			return (Actor) Menu.menuItems.elementAt(index);
		}
		return null;
	}

	// keeps the items sorted by id and skips duplicates
	public static void addItem(final Actor actor) {
		if (actor != null) {
			boolean found = false;
			int position = 0;
			final Enumeration<Actor> elements = (Enumeration<Actor>) Menu.menuItems.elements();
			while (elements.hasMoreElements()) {
				final Actor existing = elements.nextElement();
				if (existing.stats[1] == actor.stats[1]) {
					found = true;
					break;
				}
				// Inserts before the first item with a larger id. Example: with ids 2 and 5,
				// adding 4 puts it at position 1. The loop stops right after inserting, so the
				// enumeration never continues over the changed Vector.
				if (existing.stats[1] > actor.stats[1]) {
					Menu.menuItems.insertElementAt(actor, position);
					found = true;
					break;
				}
				++position;
			}
			if (!found) {
				Menu.menuItems.addElement(actor);
			}
		}
	}

	public static void clearItems() {
		Menu.menuItems.removeAllElements();
	}

	@Override
	public final void onCreate() {
	}

	@Override
	public final boolean checkAction(final short action) {
		switch (action) {
			case 0: {
				// Only one arrow is honoured per call, checked left, right, up, then down, each
				// moving the cursor 4 steps.
				if (KeyState.isHeld(Game.KEY_LEFT)) {
					this.moveSteps((short) 0, 4);
				} else if (KeyState.isHeld(Game.KEY_RIGHT)) {
					this.moveSteps((short) 1, 4);
				} else if (KeyState.isHeld(Game.KEY_UP)) {
					this.moveSteps((short) 2, 4);
				} else if (KeyState.isHeld(Game.KEY_DOWN)) {
					this.moveSteps((short) 3, 4);
				} else if (KeyState.isPressed(16512)) {
					// Clears key state so the same press is not seen on the next call; confirm
					// only starts state 1 over a status-16 item.
					KeyState.reset();
					if (this.selectedIndex >= 0 && ((Actor) Menu.menuItems.elementAt(this.selectedIndex)).hasStatus(16)) {
						this.setState((short) 1);
						this.setDirection((short) 1, this.stats[15]);
					}
				}
				// The first status-16 item under the cursor becomes the selection, and the
				// previous one is reverted with setDirection(0, 1).
				boolean found = false;
				for (int i = 0; i < Menu.menuItems.size(); ++i) {
					final Actor actor = (Actor) Menu.menuItems.elementAt(i);
					if (actor.hasStatus(16) && actor.collidesWith(this)) {
						if (this.selectedIndex != i) {
							if (this.selectedIndex >= 0) {
								((Actor) Menu.menuItems.elementAt(this.selectedIndex)).setDirection((short) 0,
										(short) 1);
							}
							this.selectedIndex = (byte) i;
							((Actor) Menu.menuItems.elementAt(this.selectedIndex)).setDirection((short) 1,
									(short) 1);
						}
						found = true;
						break;
					}
				}
				if (!found && this.selectedIndex >= 0) {
					((Actor) Menu.menuItems.elementAt(this.selectedIndex)).setDirection((short) 0, (short) 1);
					this.selectedIndex = -1;
				}
				break;
			}
			case 1: {
				if (this.isIdle()) {
					// Waits for the state-1 animation to finish, then sends the item's id and
					// returns to state 0.
					Game.sendEvent(Game.EVENT_SELECT, ((Actor) Menu.menuItems.elementAt(this.selectedIndex)).stats[1]);
					this.setState((short) 0);
					this.setDirection((short) 0, this.stats[15]);
				}
				break;
			}
		}
		// Always false, even for actions it handled.
		return false;
	}

	@Override
	public final byte mapDirection(final short direction) {
		return (byte) direction;
	}
	
	public final void select(final Actor actor) {
		if (actor != null) {
			final Enumeration<Actor> elements = (Enumeration<Actor>) Menu.menuItems.elements();
			while (elements.hasMoreElements()) {
				final Actor item = elements.nextElement();
				item.setDirection((short) 0, item.stats[15]);
			}
			// indexOf gives -1 for an actor not in the list, leaving no index selected, although
			// that actor is still highlighted and the cursor moves to it.
			final byte selectedIndex = (byte) Menu.menuItems.indexOf(actor);
			actor.setDirection((short) 1, actor.stats[15]);
			this.stats[8] = actor.stats[8];
			this.stats[9] = actor.stats[9];
			this.selectedIndex = selectedIndex;
		}
	}

	@Override
	public final short computeAnimation(final short direction, final short previous) {
		return direction;
	}

	static {
		typeTable = new byte[][] { new byte[]{ 1, 11, 11, 11 }, new byte[]{ 2, 0, 12, 1 },
				new byte[]{ 3, 1, 12, 2 }, new byte[]{ 4, 2, 12, 3 }, new byte[]{ 5, 3, 12, 4 },
				new byte[]{ 6, 4, 6, 5 }, new byte[]{ 5, 7, 6, 5 }, new byte[]{ 6, 8, 7, 12 },
				new byte[]{ 7, 9, 8, 12 }, new byte[]{ 8, 10, 9, 12 }, new byte[]{ 9, 11, 10, 12 },
				new byte[]{ 10, 0, 11, 0 }, new byte[]{ 3, 9, 8, 2 } };
		Menu.menuItems = new Vector();
	}
}
