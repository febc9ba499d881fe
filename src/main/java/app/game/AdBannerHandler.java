package app.game;

import android.os.Handler;
import android.os.Message;

/**
 * Forwards every message to the owning banner. The no-argument Handler constructor binds it to the
 * looper of the constructing thread.
 */
final class AdBannerHandler extends Handler {
	final AdBanner owner;

	/**
	 * Instantiates a new handler that forwards messages to the ad banner.
	 *
	 * @param owner the owner
	 */
	AdBannerHandler(final AdBanner owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(final Message msg) {
		owner.handleAdMessage(msg);
	}
}
