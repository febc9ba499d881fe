/*
 * Drives the real menus by tapping the game view, and checks both the painted pixels and the
 * player's numbers. Each test starts at the hub with no saved progress. key() taps one grid cell
 * and runs two frames, so the key is read and the page repainted before the next check.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The menus, from MainActivity: the status page, the shop, the quick-use keys, the progress. */
public class MenuJobsTest extends GameTestBase {
	/** Taps on the 3x3 touch grid (320x470). */
	static final int[] STAR = {50, 50}, UP = {160, 50}, POUND = {270, 50}, LEFT = {50, 235}, OK = {160, 235},
			RIGHT = {270, 235}, BACK = {50, 400}, DOWN = {160, 400};
	/** The placeholder art's colours (tools/MenuAssets.java). */
	static final int LIT_TAB = 0xFFFFD040, HP_BAR = 0xFFD04040, OPEN = 0xFFF0C040, LOCKED = 0xFF505560,
			SLOT = 0xFFDDE4F0, MISSING_CARD = 0xFF2E3440, SHOP_CELL = 0xFF2E5A40;

	static void key(final int[] at) {
		tap(at[0], at[1]);
		frames(2);
	}

	static int pixel(final int x, final int y) {
		return screen().getPixel(x, y);
	}

	/** A fresh start (no progress) at the hub. */
	static PlayerSprite fresh() throws InterruptedException {
		// Deleting the save before start() keeps progress from an earlier test out of this one.
		RuntimeEnvironment.getApplication().getFileStreamPath(Game.SAVE_FILE).delete();
		start();
		frames(2);
		return Game.player;
	}

	/** Moves the hub's cursor n items down (up when negative; 4 px a tap, 56 px an item) and confirms. */
	static void openHubItem(final int n) {
		// 14 taps move one 56 px item at 4 px a tap; for example, n = -2 makes 28 taps on UP.
		for (int i = 0; i < 14 * Math.abs(n); i++) key(n > 0 ? DOWN : UP);
		key(OK);
		frames(8);
	}

	@Test
	public void statusPageWalksItsTabsAndUnlocksASkillForSouls() throws Exception {
		final PlayerSprite p = fresh();
		openHubItem(2);
		assertEquals(2, MenuScreen.getPage());
		// Each tab lit in turn, and its page drawn: stats, skills, items, team, gear.
		final int[][] probes = {{82, 70, HP_BAR}, {16, 114, OPEN}, {24, 60, SLOT}, {168, 52, MISSING_CARD}, {24, 60, SLOT}};
		for (int t = 0; t < 5; t++) {
			// Tabs sit 55 px apart from x = 23, so tab 2 is probed at x = 133.
			assertEquals("tab " + t, LIT_TAB, pixel(23 + 55 * t, 20));
			assertEquals("tab " + t, probes[t][2], pixel(probes[t][0], probes[t][1]));
			key(RIGHT);
		}
		// The loop's fifth RIGHT wraps the tabs back to stats, so this RIGHT lights skills, and OK
		// enters the skill grid on skill 0.
		key(RIGHT);
		key(OK);
		p.params[12] = 40; // souls brought home from runs
		// RIGHT moves the cursor to skill 1, which is still locked and costs 30.
		key(RIGHT);
		assertEquals(LOCKED, pixel(66, 114));
		key(OK);
		// 40 souls less the cost of 30 leaves 10.
		assertEquals(10, p.params[12]);
		assertTrue(GameData.skillTree.isSet(1));
		assertEquals(OPEN, pixel(66, 114));
		frames(20);
		key(RIGHT);
		// Skill 1 is set, so skill 2 is open to buy, and the refusal comes from the soul count
		// alone.
		key(OK); // 60 souls wanted, 10 held
		assertEquals(10, p.params[12]);
		assertFalse(GameData.skillTree.isSet(2));
		frames(20);
		key(BACK);
		// The first BACK leaves the skill grid and the second closes the page. Page -1 means no
		// page is open.
		key(BACK);
		assertEquals(-1, MenuScreen.getPage());
		assertFalse(Game.isFrozen());
	}

	@Test
	public void shopSellsForSoulsAndRefusesWhenShort() throws Exception {
		final PlayerSprite p = fresh();
		openHubItem(1);
		assertEquals(18, MenuScreen.getPage());
		assertEquals(SHOP_CELL, pixel(26, 150));
		p.params[12] = 40;
		key(OK); // the first slot: 回春药, 30 souls
		assertEquals(10, p.params[12]);
		assertEquals(1, GameData.countItem(0));
		frames(20);
		// A second buy at 30 with 10 souls held changes neither the souls nor the count.
		key(OK);
		assertEquals(10, p.params[12]);
		assertEquals(1, GameData.countItem(0));
		frames(20);
		key(BACK);
		assertEquals(-1, MenuScreen.getPage());
	}

	@Test
	public void itemPageUsesAndBindsItemsThatStarAndPoundUseInTheRun() throws Exception {
		final PlayerSprite p = fresh();
		GameData.addItem(WeaponDef.forIndex(0)); // picked up in runs
		// Adding item 0 twice makes one stack of 2.
		GameData.addItem(WeaponDef.forIndex(0));
		GameData.addItem(WeaponDef.forIndex(2));
		openHubItem(2);
		key(RIGHT);
		// Two RIGHTs reach the items tab, and OK enters its list on the stack of item 0.
		key(RIGHT);
		key(OK);
		final int health = p.params[2];
		// This OK opens the popup for item 0, and the next one picks its first option.
		key(OK);
		key(OK); // 使用
		assertEquals(1, GameData.countItem(0));
		// Using one heals 50, capped at the maximum in params[1].
		assertEquals(Math.min(health + 50, p.params[1]), p.params[2]);
		frames(20);
		key(OK);
		key(DOWN);
		key(OK); // 设为*键使用
		assertEquals(0, GameData.starKeyItem.index);
		// DOWN moves to the second stack, which is item 2.
		key(DOWN);
		key(OK); // the popup opens on the option last chosen
		key(DOWN);
		key(OK); // 设为#键使用
		assertEquals(2, GameData.poundKeyItem.index);
		key(BACK);
		key(BACK);
		// Two items up from the status page is the hub's first item, the run.
		openHubItem(-2);
		assertEquals(Game.STATE_RUN, Game.getState());
		final int energy = p.params[4];
		key(STAR);
		assertEquals(0, GameData.countItem(0));
		key(POUND);
		assertEquals(0, GameData.countItem(2));
		// Item 2 restores 40 energy, capped at params[3].
		assertEquals(Math.min(energy + 40, p.params[3]), p.params[4]);
	}

	@Test
	public void soulsLevelAndItemsAreKeptForTheNextStart() throws Exception {
		final PlayerSprite p = fresh();
		p.params[12] = 77;
		// 150 experience against the level 1 threshold of 100 gives level 2.
		p.addExperience(150);
		GameData.addItem(WeaponDef.forIndex(3));
		// Back in the hub, then leave: pausing saves the progress.
		back();
		frames(1);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the confirm finish the activity; its pause writes the save that the second
		// start() reads.
		shadowOf(Looper.getMainLooper()).idle();
		start();
		frames(2);
		// Printed so that a failure shows the whole loaded state in the log.
		System.out.println(state());
		assertEquals(77, Game.player.params[12]);
		assertEquals(2, Game.player.params[9]);
		assertEquals(1, GameData.countItem(3));
	}
}
