// Stand-in for Google Analytics' Tracker (not served): merges its fields into each hit and logs the hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();
    private volatile boolean exceptionReporting;
    private boolean handlerInstalled;

    Tracker() {
    }

    synchronized void set(String key, String value) {
        if (value == null) fields.remove(key);
        else fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /** Uncaught exceptions are sent as exception hits, then handed to the handler that was there before. */
    public void enableExceptionReporting(boolean enable) {
        if (enable && !handlerInstalled) {
            handlerInstalled = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                if (exceptionReporting) {
                    Map<String, String> hit = new HashMap<>();
                    hit.put("&t", "exception");
                    hit.put("&exd", e.toString());
                    hit.put("&exf", "1");
                    send(hit);
                }
                if (previous != null) previous.uncaughtException(thread, e);
            });
        }
        exceptionReporting = enable;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        Log.d("GAv4", "Hit " + hit);
    }
}
