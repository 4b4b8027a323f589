// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics 17.0.0 as served lacks it): hands out Trackers that only log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** The tracker configuration is not read: the stand-in sends nothing. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
