// Stand-in for Crashlytics (Fabric, not served): reports go to android.util.Log once started and not disabled.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static volatile Crashlytics started;
    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    protected void onStart() {
        started = this;
    }

    private static boolean enabled() {
        Crashlytics kit = started;
        return kit != null && (kit.core == null || !kit.core.isDisabled());
    }

    /**
     * Unlike Crashlytics, which records the exception as a non-fatal report for its servers, this
     * stub only writes it to logcat, after onStart and while the core is enabled.
     */
    public static void logException(Throwable throwable) {
        if (enabled()) Log.e(TAG, "Non-fatal exception", throwable);
    }

    public static void log(String msg) {
        if (enabled()) Log.i(TAG, String.valueOf(msg));
    }

    public static void log(int priority, String tag, String msg) {
        if (enabled()) Log.println(priority, TAG, tag + " " + msg);
    }

    public static void setString(String key, String value) {
        if (enabled()) Log.d(TAG, "key " + key + "=" + value);
    }

    public static void setUserIdentifier(String identifier) {
        if (enabled()) Log.d(TAG, "user " + identifier);
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
