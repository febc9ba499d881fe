package com.google.ads;
import android.app.Activity;
import android.view.View;
/** SKELETON */
public class AdView extends View { public AdView(Activity a, AdSize s, String id) { super(a); } public void loadAd(AdRequest r) {} }
