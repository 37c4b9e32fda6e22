// Stand-in for Google Mobile Ads' interstitial: a request loads an ad at once, show logs it and
// uses it up. The ads service is not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private static final String TAG = "InterstitialAd";
	private AdListener mListener = new AdListener() {
	};
	private String mAdUnitId;
	private boolean mLoaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest adRequest) {
		mLoaded = true;
		mListener.onAdLoaded();
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		Log.d(TAG, "show " + mAdUnitId);
		mLoaded = false;
	}
}
