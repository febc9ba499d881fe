/*
 * Plays MainActivity end to end under Robolectric and checks the world through painted pixels and
 * the game's static state. run() is the common start: it deletes the save file so no earlier
 * progress changes the outcome, then confirms RUN from the hub. Pixels are matched exactly against
 * the placeholder colours, so a changed art colour breaks these checks.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.chartboost.sdk.Chartboost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import leyozone.android.xsportsninjarunner.MainActivity;

/** The world, from MainActivity: start, hub, run, chaser, pickups. */
public class WorldJobsTest extends GameTestBase {
	// The placeholder art's colours (tools/WorldAssets.java).
	static final int GREEN = 0xFF30C030, RED = 0xFFE02020, ORANGE = 0xFFFF9020, CYAN = 0xFF40E0FF,
			YELLOW = 0xFFFFE020, MAGENTA = 0xFFFF40FF, SLATE = 0xFF405070, WALL = 0xFF808080;
	/** Screen rows: the hub map sits 11 px down; the run's floor and ceiling edges. */
	static final int HUB_Y = 11, FLOOR_TOP = 75 + 256, CEILING_BOTTOM = 75 + 64;

	/** {first row, last row} holding the colour on the last screen, or null. */
	static int[] rows(final int colour) {
		// Scans the bitmap in row-major order, so i / width is the row: with width 320, index 650
		// is row 2. first is set on the first match and last on every match.
		final Bitmap s = screen();
		final int[] pixels = new int[s.getWidth() * s.getHeight()];
		s.getPixels(pixels, 0, s.getWidth(), 0, 0, s.getWidth(), s.getHeight());
		int first = -1, last = -1;
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] != colour) continue;
			if (first < 0) first = i / s.getWidth();
			last = i / s.getWidth();
		}
		return first < 0 ? null : new int[] {first, last};
	}

	/** No progress from an earlier test. */
	static void fresh() {
		RuntimeEnvironment.getApplication().getFileStreamPath(Game.SAVE_FILE).delete();
	}

	/** From the hub, confirm the first item (RUN) and let the cursor's confirm animation end. */
	static PlayerSprite run() throws InterruptedException {
		fresh();
		start();
		frames(2);
		tap(160, 235);
		frames(10);
		assertEquals(Game.STATE_RUN, Game.getState());
		return Game.player;
	}

	@Test
	public void startShowsTheLoadingScreenThenTheHub() throws Exception {
		AdBanner.renderer = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		// Straight after setup, with no frame run yet, the game is loading and the progress bar is
		// already painted.
		assertEquals(Game.STATE_LOADING, Game.getState());
		assertEquals("the progress bar's edge", 0xFFFFFFFF, screen().getPixel(Display.screenWidth / 8, Display.halfHeight + 5));
		// Runs at most 400 frames, so a load that never ends fails the next assert instead of
		// hanging.
		for (int i = 0; i < 400 && Game.getState() == Game.STATE_LOADING; i++) {
			frames(1);
			Thread.sleep(5);
		}
		frames(2);
		System.out.println("start: " + state());
		assertEquals(Game.STATE_HUB, Game.getState());
		assertEquals(10, Game.animators.length);
		assertEquals(32, Game.typeFlags[3]);
		assertEquals("90 degrees in 256ths, turned", 192, FlyerData.hitBoxes[0][0][4]);
		assertEquals(64, FlyerData.hitBoxes[0][1][4]);
		assertArrayEquals(new short[] {0, 1, -2, 3}, FlyerData.tileMasks[1]);
		assertEquals(WALL, screen().getPixel(5, HUB_Y + 5));
		assertEquals(YELLOW, screen().getPixel(70, HUB_Y + 125));
	}

	@Test
	public void hubCursorMovesTheHighlightAndConfirmOpensTheItem() throws Exception {
		start();
		frames(2);
		final int run = HUB_Y + 125, shop = HUB_Y + 181;
		assertEquals(YELLOW, screen().getPixel(70, run));
		assertEquals(SLATE, screen().getPixel(70, shop));
		hold(160, 400, 14); // down, held: 4 px a frame, 56 px to the next item
		frames(2);
		assertEquals(SLATE, screen().getPixel(70, run));
		assertEquals(YELLOW, screen().getPixel(70, shop));
		tap(160, 235);
		frames(10);
		System.out.println("hub: " + state());
		// isFrozen is how the open shop page shows; back closes it again.
		assertTrue("the shop page is open", Game.isFrozen());
		assertEquals(Game.STATE_HUB, Game.getState());
		back();
		frames(3);
		assertFalse(Game.isFrozen());
	}

	@Test
	public void runnerRunsFlipsToTheCeilingAndFallsOut() throws Exception {
		final PlayerSprite p = run();
		final int x = p.stats[8];
		frames(5);
		// Five frames move the runner 30 px, which is 6 px a frame.
		assertEquals(x + 30, p.stats[8]);
		assertEquals(1, p.stats[3]);
		// The lowest green row must lie within 6 px above the floor edge at row 331. After the
		// tap, the highest green row must lie within 8 px below the ceiling edge at row 139.
		assertTrue(rows(GREEN)[1] >= FLOOR_TOP - 6 && rows(GREEN)[1] < FLOOR_TOP);
		tap(160, 235);
		frames(25);
		assertEquals(2, p.stats[3]);
		assertTrue(rows(GREEN)[0] >= CEILING_BOTTOM && rows(GREEN)[0] < CEILING_BOTTOM + 8);
		// Counted before the run ends, so the game over must add exactly one request.
		final int requests = Chartboost.requests;
		for (int i = 0; i < 200 && Game.getState() != Game.STATE_OVER; i++) frames(1);
		System.out.println("run: " + state());
		assertEquals(Game.STATE_OVER, Game.getState());
		assertEquals(5, p.stats[3]);
		assertTrue("out at the top", p.stats[9] <= 15);
		assertEquals(requests + 1, Chartboost.requests);
		assertTrue(MainActivity.instance.getFileStreamPath(Game.SAVE_FILE).exists());
		tap(160, 235);
		frames(2);
		assertEquals(Game.STATE_HUB, Game.getState());
	}

	@Test
	public void chaserEndsWithItsEffectAndItsSoulsReachTheRunner() throws Exception {
		final PlayerSprite p = run();
		final Chaser c = Chaser.instance;
		assertTrue("woken by the runner's route", c.hasStatus(16));
		final int level = p.params[9];
		// Souls per chaser soul after the params[13] cut, in integer steps: params[13] = 20 gives
		// 10 - 200 / 100 = 8, and five souls then add 40.
		final int each = 10 - p.params[13] * 10 / 100;
		boolean red = false, orange = false, cyan = false;
		// Red and orange need only appear on some frame while status 16 lasts; cyan is then
		// watched for while the five souls arrive.
		for (int i = 0; i < 100 && c.hasStatus(16); i++) {
			frames(1);
			red |= rows(RED) != null;
			orange |= rows(ORANGE) != null;
		}
		final int souls = p.params[12];
		for (int i = 0; i < 100 && p.params[12] < souls + 5 * each; i++) {
			frames(1);
			cyan |= rows(CYAN) != null;
		}
		System.out.println("chaser: " + state());
		assertTrue(red && orange && cyan);
		assertFalse(c.hasStatus(16));
		assertEquals(-1, c.stats[5]);
		assertEquals(souls + 5 * each, p.params[12]);
		assertEquals(level + 1, p.params[9]);
	}

	@Test
	public void pickupsOnThePathGoIntoTheInventory() throws Exception {
		final PlayerSprite p = run();
		// Both pickups must be taken, adding two of item 0, and the second must show magenta on
		// some frame while it is still active.
		final Actor first = Game.findActor(40), second = Game.findActor(41);
		assertEquals(1, first.stats[3]);
		final int held = GameData.countItem(0);
		boolean magenta = false;
		for (int i = 0; i < 100 && second.hasStatus(16); i++) {
			frames(1);
			magenta |= rows(MAGENTA) != null;
		}
		System.out.println("pickups: " + state());
		assertTrue("the second pickup is drawn in its second palette", magenta);
		assertFalse(first.hasStatus(16));
		assertFalse(second.hasStatus(16));
		assertEquals(held + 2, GameData.countItem(0));
		assertEquals(1, p.stats[3]);
	}
}
