/*
 * Stand-in for the Google Analytics tracker, which no registry serves. It sends nothing: it
 * keeps the page views it is given, and dispatch writes them to the log.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final String LOG_TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> pageViews = new ArrayList<String>();
	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void start(String accountId, Context context) {
		this.accountId = accountId;
	}

	public void trackPageView(String page) {
		pageViews.add(page);
	}

	/**
	 * Only writes the kept page views to the log and clears them, while the real tracker sends
	 * them to Google Analytics.
	 */
	public void dispatch() {
		for (String page : pageViews) {
			Log.i(LOG_TAG, accountId + " page view " + page);
		}
		pageViews.clear();
	}

	public void stop() {
		accountId = null;
	}
}
