// Stand-in for the Chartboost SDK (ad services are not rebuilt): only the members MyServices uses.
package com.chartboost.sdk.Model;

public class CBError {

	public enum CBImpressionError {
		INTERNET_UNAVAILABLE
	}

	public enum CBClickError {
		URI_INVALID
	}
}
