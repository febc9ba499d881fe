package app.game;

import android.view.View;

/**
 * Close button listener. It hides the banner through the message queue, not directly.
 */
final class AdCloseListener implements View.OnClickListener {
	final AdBanner owner;

	/**
	 * Instantiates a new listener for the ad close button.
	 *
	 * @param owner the owner
	 */
	AdCloseListener(final AdBanner owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(final View v) {
		AdBanner.hideAd();
	}
}
