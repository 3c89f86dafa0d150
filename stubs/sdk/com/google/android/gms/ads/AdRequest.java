// Stand-in for the AdMob SDK (ad services are not rebuilt): only the members MyServices uses.
// With no ad network a request never fills: every load ends in onAdFailedToLoad on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	private AdRequest() {
	}

	static void failToLoad(final AdListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
				}
			}
		});
	}

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
