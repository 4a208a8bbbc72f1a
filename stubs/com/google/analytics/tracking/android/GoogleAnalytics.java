// Stand-in for Google Analytics v3's GoogleAnalytics, which is not served here: it keeps the opt-out flag only.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private boolean appOptOut;

	public static GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public void setAppOptOut(boolean optOut) {
		appOptOut = optOut;
	}
}
