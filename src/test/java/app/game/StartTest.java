/*
 * Checks through the activity controller that a pause stops frame painting and a resume restarts
 * it without adding views.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;

import leyozone.android.xsportsninjarunner.MainActivity;

/** MainActivity's life cycle: a pause stops the game's frames, a resume starts them again. */
public class StartTest extends GameTestBase {
	@Test
	public void pauseStopsTheFramesAndResumeRestartsThem() throws Exception {
		final MainActivity activity = start();
		final ViewGroup content = activity.findViewById(android.R.id.content);
		final int views = content.getChildCount();
		controller.pause();
		// The green marker at 0,0 survives three frames only if nothing paints while paused; one
		// frame after the resume must paint over it.
		screen().setPixel(0, 0, 0xFF00FF00);
		frames(3);
		assertEquals(0xFF00FF00, screen().getPixel(0, 0));
		controller.resume();
		frames(1);
		assertEquals(0xFF202040, screen().getPixel(0, 0));
		assertEquals(views, content.getChildCount());
	}
}
