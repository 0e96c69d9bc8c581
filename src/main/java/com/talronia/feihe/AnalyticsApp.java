package com.talronia.feihe;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The Application named in the manifest: it makes the analytics tracker when the app starts, and
 * MainActivity.analytics sends its events through tracker().
 */
public class AnalyticsApp extends Application {

	private static final String TRACKING_ID = "YOUR_TRACKING_ID"; // Google Analytics tracking ID
	private static Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
	}

	public static Tracker tracker() {
		return tracker;
	}
}
