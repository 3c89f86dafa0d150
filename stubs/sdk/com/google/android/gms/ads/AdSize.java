// Stand-in for the AdMob SDK (ad services are not rebuilt): only the members MyServices uses.
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize();
	public static final AdSize LARGE_BANNER = new AdSize();

	private AdSize() {
	}
}
