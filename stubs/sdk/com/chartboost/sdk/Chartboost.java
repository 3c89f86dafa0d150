// Stand-in for the Chartboost SDK (ad services are not rebuilt): no ad network, so a cached
// interstitial always fails through the delegate on the main thread and nothing is ever shown.
// Lifecycle calls are written to the log under the tag "Chartboost".
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

public class Chartboost {

	private static final String TAG = "Chartboost";
	private static ChartboostDelegate delegate;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.i(TAG, "startWithAppId " + appId);
	}

	public static void setLoggingLevel(CBLogging.Level level) {
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static void cacheInterstitial(final String location) {
		final ChartboostDelegate target = delegate;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.didFailToLoadInterstitial(location,
							CBError.CBImpressionError.INTERNET_UNAVAILABLE);
				}
			}
		});
	}

	public static boolean hasInterstitial(String location) {
		return false;
	}

	public static void showInterstitial(String location) {
	}

	public static void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public static boolean onBackPressed() {
		Log.i(TAG, "onBackPressed");
		return false;
	}
}
