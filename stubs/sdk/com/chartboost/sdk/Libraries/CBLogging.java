// Stand-in for the Chartboost SDK (ad services are not rebuilt): only the members MyServices uses.
package com.chartboost.sdk.Libraries;

public class CBLogging {

	public enum Level {
		ALL
	}
}
