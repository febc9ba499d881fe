package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Google AdMob SDK's banner view: loadAd shows a plain placeholder banner (the
 * word "AD" on a coloured bar) and keeps the request.
 */
public class AdView extends TextView {
	/** The last request given to loadAd. */
	public AdRequest request;

	/**
	 * The size and ad unit id are ignored here; the SDK's AdView uses them for the banner it
	 * requests.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
		this.request = request;
		setBackgroundColor(Color.rgb(255, 200, 0));
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER);
		setMinimumHeight(50);
		setText("AD");
	}
}
