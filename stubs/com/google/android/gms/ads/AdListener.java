package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (see stubs/ in the README): a() is told that an ad
 * has loaded.
 */
public class AdListener {

	public void a() {
	}
}
