/*
 * Plays one run from the hub to game over and checks the banner's visibility and the count of
 * interstitial requests around it.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.chartboost.sdk.Chartboost;

import org.junit.Test;

/** The banner is built hidden, shows at game over with the interstitial asked for, and X hides it. */
public class AdsTest extends GameTestBase {
	@Test
	public void bannerShowsAtGameOverAndXHidesIt() throws Exception {
		start();
		final ViewGroup banner = (ViewGroup) AdBanner.adView.getParent();
		assertEquals(View.GONE, banner.getVisibility());
		final int asked = Chartboost.requests;
		tap(160, 235); // confirm on the hub's first item: the run
		// 600 frames at 50 ms each give 30 s of game time for the run to end with no input.
		for (int i = 0; i < 600 && Game.getState() != Game.STATE_OVER; i++) {
			frames(1);
		}
		assertEquals(Game.STATE_OVER, Game.getState());
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(asked + 1, Chartboost.requests);
		banner.getChildAt(1).performClick(); // the X button: the screen is narrower than 533
		// Runs what the click left on the main looper before the banner is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, banner.getVisibility());
	}
}
