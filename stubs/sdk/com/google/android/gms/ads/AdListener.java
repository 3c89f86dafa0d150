// Stand-in for the AdMob SDK (ad services are not rebuilt): only the members MyServices uses.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
