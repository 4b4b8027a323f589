/*
 * Signals a forced app update through shared preferences. markForceUpdate records the installed
 * version code in a "SavedUnsupportedVersion" store and then sets a true flag in the
 * "ForceUpdateNotification" store. The listener registered on that store calls the callback and
 * removes the flag. The static methods let other code read or clear the saved version without an
 * instance. Registering clears any flag left over, so a flag set while no listener is registered
 * is dropped.
 */
package com.solbedor.Messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ForceUpdateNotifier {

    public boolean registered;
    private Context context;
    private SharedPreferences preferences;
    private ForceUpdateListener listener;

    public ForceUpdateNotifier(Context context) {
        this.preferences = context.getSharedPreferences("ForceUpdateNotification", Context.MODE_PRIVATE);
        this.context = context;
    }

    /**
     * Replaces any earlier listener and clears a pending flag before attaching, so only updates
     * marked after this call are reported.
     */
    public void registerListener(ForceUpdateCallback callback) {
        if(this.listener != null)
            this.preferences.unregisterOnSharedPreferenceChangeListener(listener);
        clearAll();
        this.listener = new ForceUpdateListener(callback);
        this.preferences.registerOnSharedPreferenceChangeListener(listener);
        this.registered = true;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("SavedUnsupportedVersion", Context.MODE_PRIVATE);
    }

    /**
     * The version is saved before the flag is set, so it is already queued when the listener
     * reacts to the flag.
     */
    public void markForceUpdate() {
        saveVersion();
        this.preferences.edit().putBoolean("ForceUpdateNotification", true).apply();
    }

    private void removeNotification() {
        this.preferences.edit().remove("ForceUpdateNotification").apply();
    }

    private void saveVersion() {
        // Stays -1 if the package lookup fails, which matches the default of getSavedVersion, so a
        // failed lookup reads back the same as no saved version.
        int versionCode = -1;
        try  {
            PackageManager manager = this.context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        getPrefs(this.context).edit().putInt("SavedUnsupportedVersion", versionCode).apply();
    }

    /**
     * Returns -1 when no version was saved.
     */
    public static int getSavedVersion(Context context) {
        return getPrefs(context).getInt("SavedUnsupportedVersion", -1);
    }

    private static void removeSavedVersion(SharedPreferences prefs) {
        prefs.edit().remove("SavedUnsupportedVersion").apply();
    }

    public static void clearSavedVersion(Context context) {
        removeSavedVersion(getPrefs(context));
    }

    private void clearAll() {
        this.preferences.edit().clear().apply();
    }

    public void unregister() {
        if(this.listener != null) {
            this.preferences.unregisterOnSharedPreferenceChangeListener(listener);
            this.listener = null;
            this.registered = false;
        }
    }

    public interface ForceUpdateCallback {
        void onForceUpdate();
    }

    private class ForceUpdateListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        private ForceUpdateCallback callback;

        private ForceUpdateListener(ForceUpdateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Any key holding true triggers the callback. Removing the flag fires this method
            // again, but getBoolean then falls back to false, so nothing repeats.
            boolean shouldBlock = sharedPreferences.getBoolean(key, false);
            if(shouldBlock) {
                this.callback.onForceUpdate();
                // Dropping the flag means the next markForceUpdate changes it from absent to true,
                // so it notifies again.
                removeNotification();
            }
        }

    }
}
