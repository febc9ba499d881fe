package com.google.ads;

/**
 * Stand-in for the Google AdMob SDK's banner size; only the smart banner is used.
 */
public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
