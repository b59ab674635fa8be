/*
 * A stand-in for Google Analytics v2's EasyTracker, which no registry serves. It keeps the calls
 * that Main makes at start and stop, and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
    private static final EasyTracker instance = new EasyTracker();

    public static EasyTracker getInstance(Context context) {
	return instance;
    }

    /**
     * Empty here, while the library's activityStart starts tracking the activity and reports it as
     * a screen view.
     */
    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
