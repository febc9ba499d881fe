package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import org.junit.Test;

import leyozone.android.xsportsninjarunner.MainActivity;

/** Job 1: MainActivity shows the game, which loads every asset and opens the hub. */
public class StartTest extends GameTestBase {
	@Test
	public void startLoadsAndOpensTheHub() throws Exception {
		final MainActivity activity = start();
		frames(2);
		final ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(AdBanner.renderer, content.getChildAt(0));
		assertEquals(Game.STATE_HUB, Game.getState());
		assertEquals(100, Game.loadProgress);
		assertNotNull(Game.player);
		// The hub's items are drawn over the background.
		assertNotEquals(0xFF202040, screen().getPixel(160, 155));
	}

	@Test
	public void pauseStopsTheFramesAndResumeRestartsThem() throws Exception {
		final MainActivity activity = start();
		final ViewGroup content = activity.findViewById(android.R.id.content);
		final int views = content.getChildCount();
		controller.pause();
		screen().setPixel(0, 0, 0xFF00FF00);
		frames(3);
		assertEquals(0xFF00FF00, screen().getPixel(0, 0));
		controller.resume();
		frames(1);
		assertEquals(0xFF202040, screen().getPixel(0, 0));
		assertEquals(views, content.getChildCount());
	}
}
