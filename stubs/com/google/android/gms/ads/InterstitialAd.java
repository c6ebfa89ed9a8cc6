package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd (see stubs/ in the README). There is no network:
 * a load succeeds at once and tells the listener; showing the ad logs it and uses it up.
 */
public class InterstitialAd {

	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		Log.d("InterstitialAd", "loadAd " + adUnitId + " " + request);
		loaded = true;
		if (adListener != null)
			adListener.onAdLoaded();
	}

	/** Whether an ad has loaded and not been shown yet. */
	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			Log.d("InterstitialAd", "show " + adUnitId);
		}
	}
}
