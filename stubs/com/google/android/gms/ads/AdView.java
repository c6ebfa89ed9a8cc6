package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' banner AdView (see stubs/ in the README): an empty view for
 * layouts. There is no network, so a load succeeds at once and tells the listener.
 */
public class AdView extends View {

	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		Log.d("AdView", "loadAd " + request);
		if (adListener != null)
			adListener.onAdLoaded();
	}
}
