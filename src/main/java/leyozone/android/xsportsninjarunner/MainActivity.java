/*
 * On create, sets the shared activity and the screen size, then builds and starts the game screen.
 * Later resumes show its renderer again, and pause stops it. The back key goes into the game's key
 * queue instead of closing the activity.
 */
package leyozone.android.xsportsninjarunner;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import app.game.AdBanner;
import app.game.Display;
import app.game.Game;
import app.game.KeyState;
import com.chartboost.sdk.Chartboost;

import gef.core.app.ScreenSize;
import gef.graphics.DisplayManager;

/**
 * The start of the app: sizes the screen from the display and starts the game screen.
 */
public class MainActivity extends Activity {
	public static MainActivity instance;
	/** The interstitial ad service. */
	public static Chartboost chartboost;
	public AdBanner gameLoop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both statics are set before anything builds a GameSurfaceView, whose constructor reads
		// DisplayManager.context.
		instance = this;
		DisplayManager.context = this;
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		ScreenSize.width = metrics.widthPixels;
		ScreenSize.height = metrics.heightPixels;
		Display.setScreenSize(metrics.widthPixels, metrics.heightPixels);
		chartboost = new Chartboost();
		gameLoop = new AdBanner();
		gameLoop.startApp();
	}

	/** Restarts the frame loop after a pause; the ads are built once, by startApp. */
	@Override
	protected void onResume() {
		super.onResume();
		// With no renderer there is nothing to show yet, so setCurrent is skipped.
		if (AdBanner.renderer != null) {
			DisplayManager.setCurrent(AdBanner.renderer);
		}
	}

	/** Saves the progress and stops the frame loop. */
	@Override
	protected void onPause() {
		super.onPause();
		gameLoop.pause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			KeyState.queue(Game.KEY_BACK);
			// Returning true consumes the key, so the activity's default back handling does not
			// run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			KeyState.queue(0);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
