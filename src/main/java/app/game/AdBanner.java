/*
 * Runs the game screen and a banner ad shown over it. startApp makes the Game renderer the current
 * display and posts an initialize message. AdBannerHandler passes each message on to
 * handleAdMessage, which builds, shows or hides the ad container on the handler's thread. That
 * container, the ad view and the close button live in static fields shared by every call. showAd
 * and hideAd only post messages, so callers on other threads never touch the views.
 */
package app.game;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import gef.graphics.DisplayManager;
import gef.screen.BaseScreen;
import leyozone.android.xsportsninjarunner.MainActivity;

public final class AdBanner extends BaseScreen {
	/** Builds the ad container and loads the banner. */
	private static final int MESSAGE_INITIALIZE_ADS = 2;
	/** Hides the ad container. */
	private static final int MESSAGE_HIDE_AD = 9;
	/** Shows the ad container. */
	private static final int MESSAGE_SHOW_AD = 10;

	/**
	 * Set by the constructor. startApp, showAd and hideAd reach the handler through it, so one
	 * AdBanner must be constructed before any of them runs.
	 */
	public static AdBanner instance;

	/**
	 * Null until the first initialize message runs. Show and hide messages need that message
	 * handled first.
	 */
	private static LinearLayout adContainer;
	/** The individual ad view. */
	public static AdView adView;
	/** The ad container layout parameters. */
	private static LayoutParams adLayoutParams;
	private static Button closeButton;
	/** The screen renderer. */
	public static Game renderer;

	public AdBanner() {
		instance = this;
	}

	@Override
	public void startApp() {
		// Only destroyApp clears the renderer, so starting again after a pause reuses the same
		// Game.
		if (renderer == null) {
			renderer = new Game();
		}
		DisplayManager.setCurrent(renderer);

		Message m = new Message();
		m.what = MESSAGE_INITIALIZE_ADS;
		// Views are built by the handler rather than here, so all view work stays on the handler's
		// thread.
		instance.handler.sendMessage(m);
	}

	@Override
	public void pauseApp() {
		if (renderer != null) {
			renderer.pause();
		}
	}

	@Override
	public void destroyApp() {
		// Shuts the game down before the reference is dropped. The next startApp then builds a new
		// Game.
		Game.shutdown();

		renderer = null;
	}

	// UI stuff below

	Handler handler = new AdBannerHandler(this);

	/**
	 * Handle advertisement messages from other threads.
	 * @param msg
	 */
	protected void handleAdMessage(final Message msg) {
		switch (msg.what) {
		case MESSAGE_SHOW_AD:
			adContainer.setVisibility(LinearLayout.VISIBLE);
			break;
		case MESSAGE_HIDE_AD:
			adContainer.setVisibility(LinearLayout.GONE);
			break;
		case MESSAGE_INITIALIZE_ADS:
			// Built once for each activity: starting again from the exit dialog keeps its banner.
			if (adContainer != null && adContainer.getContext() == MainActivity.instance) {
				break;
			}
			adContainer = new LinearLayout(MainActivity.instance);
			adContainer.setOrientation(LinearLayout.HORIZONTAL);
			// adLayoutParams is reused for scratch values. Each view gets its own new params
			// object, so reassigning it later leaves earlier views unchanged.
			adLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			adContainer.setLayoutParams(adLayoutParams);
			adView = new AdView(MainActivity.instance, AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");
			final AdRequest request = new AdRequest();
			request.addTestDevice(AdRequest.TEST_EMULATOR);
			adView.loadAd(request);
			adLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			adView.setLayoutParams(adLayoutParams);
			adContainer.addView(adView);
			// Only screens narrower than 533 get the X button. Wider screens have no close control
			// in the banner.
			if(Display.screenWidth<533){
				closeButton = new Button(MainActivity.instance);
				closeButton.setTextColor(Color.RED);
				closeButton.setText("X");
				adLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				closeButton.setLayoutParams(adLayoutParams);
				// A click posts MESSAGE_HIDE_AD, so the container is hidden through the same
				// handler path as hideAd.
				closeButton.setOnClickListener(new AdCloseListener(this));
				adContainer.addView(closeButton);
			}
			adLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			MainActivity.instance.addContentView(adContainer, adLayoutParams);
			// The banner starts hidden and appears only after showAd posts MESSAGE_SHOW_AD.
			adContainer.setVisibility(LinearLayout.GONE);
			break;
		}
	}
	/**
	 * Callable from any thread. The show takes effect only when the handler processes the message.
	 */
	public static void showAd(){
		Message msg = new Message();
		msg.what = MESSAGE_SHOW_AD;
		AdBanner.instance.handler.sendMessage(msg);
	}
	public static void hideAd(){
		Message msg = new Message();
		msg.what = MESSAGE_HIDE_AD;
		AdBanner.instance.handler.sendMessage(msg);
	}
}
