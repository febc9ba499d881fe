/*
 * Presses back in the hub, clicks a button on the real AlertDialog that appears, and checks that
 * the app either winds down or keeps running.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import leyozone.android.xsportsninjarunner.MainActivity;

/** The back key in the hub asks to exit; confirm ends the app, cancel goes on playing. */
public class ExitDialogTest extends GameTestBase {
	private static AlertDialog backInHub() {
		back();
		// One frame lets the game read the queued back key and open the dialog.
		frames(1);
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void confirmEndsTheApp() throws Exception {
		final MainActivity activity = start();
		backInHub().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the click left on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// All these statics are cleared, so a later start() in the same process loads from
		// nothing.
		assertNull(AdBanner.renderer);
		assertNull(Game.animators);
		assertEquals(0, Game.loadProgress);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelStartsTheGameAgain() throws Exception {
		final ViewGroup content = start().findViewById(android.R.id.content);
		final int views = content.getChildCount();
		final AlertDialog first = backInHub();
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		frames(2);
		assertFalse(first.isShowing());
		// An unchanged child count means the cancel resumed the screen already in place rather
		// than adding a second one.
		assertEquals("the banner is not built again", views, content.getChildCount());
		// The frame loop runs again: the next back key is seen.
		assertNotSame(first, backInHub());
	}
}
