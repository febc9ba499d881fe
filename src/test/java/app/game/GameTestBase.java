/*
 * Runs MainActivity under Robolectric with native graphics and a shadowed game surface, and gives
 * tests a small API for time and input on top of it. start() must come first, because touch()
 * sends straight to AdBanner.renderer. frames() moves the paused main looper on by whole frames,
 * which runs the posted frame Runnable once every FRAME_MS.
 */
package app.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import gef.graphics.GameSurfaceView;
import leyozone.android.xsportsninjarunner.MainActivity;

/** Starts the app from MainActivity and drives it by frames, taps and the back key. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGameSurface.class)
public abstract class GameTestBase {
	/** The activity's life cycle, as start() left it. */
	static ActivityController<MainActivity> controller;

	/** Starts MainActivity and waits (at most 20 s) for the loader to leave the loading state. */
	static MainActivity start() throws InterruptedException {
		// Cleared first, so the onResume inside setup() does not show a renderer kept from an
		// earlier test.
		AdBanner.renderer = null;
		// setup() takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = controller.get();
		// The deadline uses wall-clock time, because the looper's clock moves only when frames()
		// moves it.
		final long end = System.currentTimeMillis() + 20000;
		while (Game.getState() == Game.STATE_LOADING && System.currentTimeMillis() < end) {
			frames(1);
			// The real sleep lets wall-clock time pass, so the 20 s deadline can be reached.
			Thread.sleep(5);
		}
		assertTrue("loading did not finish (progress " + Game.loadProgress + ")", Game.getState() != Game.STATE_LOADING);
		return activity;
	}

	/** Runs n frames. */
	static void frames(final int n) {
		// For example, frames(2) moves the clock 100 ms and runs two frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) n * GameSurfaceView.FRAME_MS));
	}

	/** A touch down and up at x,y on the game view. */
	static void tap(final int x, final int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A touch down at x,y on the game view, held for n frames, then lifted. */
	static void hold(final int x, final int y, final int n) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(n);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private static void touch(final int action, final int x, final int y) {
		final long t = SystemClock.uptimeMillis();
		// Down time and event time are both now; the last argument is the meta state.
		final MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
		// The event goes to the view directly, not through the activity, so x and y are view
		// coordinates.
		AdBanner.renderer.dispatchTouchEvent(event);
		// recycle returns the event to MotionEvent's pool.
		event.recycle();
	}

	/** The device back key, down and up. */
	static void back() {
		// Going through the activity reaches its onKeyDown and onKeyUp, which queue the key for
		// the game.
		MainActivity.instance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		MainActivity.instance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** What the last frame painted. */
	static Bitmap screen() {
		return ShadowGameSurface.last;
	}

	/** One line: state, open page, player position and state, souls, experience, level, items (index:count). */
	static String state() {
		final StringBuilder s = new StringBuilder("state=").append(Game.getState()).append(" page=").append(MenuScreen.getPage());
		final PlayerSprite p = Game.player;
		if (p != null) {
			s.append(" player=").append(p.stats[8]).append(',').append(p.stats[9]).append(',').append(p.stats[3]);
			if (p.params != null) s.append(" souls=").append(p.params[12]).append(" exp=").append(p.params[10]).append(" level=").append(p.params[9]);
		}
		s.append(" items=");
		final WeaponDef[] items = GameData.toArray();
		for (int i = 0; i < items.length; i++) {
			s.append(i > 0 ? "," : "").append(items[i].index).append(':').append(items[i].count);
		}
		return s.toString();
	}
}
