package com.google.ads;

/**
 * Stand-in for the Google AdMob SDK's ad request: it only keeps the test device it was given.
 */
public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public String testDevice;

	/**
	 * Keeps only the last device given; the SDK's addTestDevice adds each one to its set of test
	 * devices.
	 */
	public AdRequest addTestDevice(String device) {
		testDevice = device;
		return this;
	}
}
