// Stand-in for the AdMob SDK (ad services are not rebuilt): an interstitial that never loads.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		AdRequest.failToLoad(adListener);
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
