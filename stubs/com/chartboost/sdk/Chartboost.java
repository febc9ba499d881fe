package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost interstitial ad service: showInterstitial() asks it to show an
 * interstitial ad. Here it shows nothing and only counts the requests, so a run can see that one
 * came.
 */
public class Chartboost {
	/** How many interstitials were asked for. */
	public static int requests;

	public void showInterstitial() {
		requests++;
	}
}
