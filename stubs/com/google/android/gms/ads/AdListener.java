package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (see stubs/ in the README).
 */
public class AdListener {

	public void onAdLoaded() {
	}
}
