// Stand-in for Google Analytics' GoogleAnalytics (the analytics service is not rebuilt): it makes
// trackers that write their hits to the Android log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private GoogleAnalytics() {}

	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
