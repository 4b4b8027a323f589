// Stand-in for Google Analytics' Tracker (not served): logs what the app would report, and reports nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void setScreenName(String screenName) {
        Log.d("GAv4", "Screen " + screenName);
    }

    public void enableExceptionReporting(boolean enable) {
        Log.d("GAv4", "Exception reporting " + enable);
    }

    public void send(Map<String, String> params) {
        Log.d("GAv4", "Hit " + params);
    }
}
