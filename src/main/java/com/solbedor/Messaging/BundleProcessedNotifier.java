/*
 * Relays bundle-processed events between components through two shared-preference stores.
 * markProcessed saves the bundle as JSON under its ID in a lasting "ProcessedBundles" store and
 * also in "BundleProcessedNotification", which serves as a one-shot mailbox. The listener on the
 * mailbox decodes each new entry, passes it to the callback and deletes it. The static methods
 * read or drop the lasting copies without an instance. Entries written while no listener is
 * registered are wiped by the next registerListener.
 */
package com.solbedor.Messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.solbedor.Network.Model.BundleInfoModel;

public class BundleProcessedNotifier {

    /**
     * Kept so saveBundle can open the lasting "ProcessedBundles" store from an instance method.
     */
    private Context context;
    /**
     * Set to true by registerListener and back to false by unregister.
     */
    public boolean registered;
    private SharedPreferences preferences;
    private BundleProcessedListener listener;

    public BundleProcessedNotifier(Context context) {
        preferences = context.getSharedPreferences("BundleProcessedNotification", Context.MODE_PRIVATE);
        this.context = context;
    }

    private String toJson(BundleInfoModel bundleInfoModel) {
        return new Gson().toJson(bundleInfoModel);
    }

    /**
     * Only one listener is active per notifier, because any earlier listener is unregistered
     * before the new one is created.
     */
    public void registerListener(BundleProcessedCallback callback) {
        if(null != this.listener)
            this.preferences.unregisterOnSharedPreferenceChangeListener(this.listener);
        // Pending mailbox entries are wiped before the new listener is attached, so stale bundles
        // from earlier sessions are never delivered.
        clearAll();
        this.listener = new BundleProcessedListener(callback);
        this.preferences.registerOnSharedPreferenceChangeListener(this.listener);
        this.registered = true;
    }

    private void clearAll() {
        preferences.edit().clear().apply();
    }

    private BundleInfoModel fromJson(String data) {
        return new Gson().fromJson(data, BundleInfoModel.class);
    }

    /**
     * The bundle ID is the key in both stores, so a later bundle with the same ID overwrites the
     * earlier copy.
     */
    public void markProcessed(BundleInfoModel bundleInfoModel) {
        String data = toJson(bundleInfoModel);
        saveBundle(bundleInfoModel.ID, data);
        // This mailbox write is the step that fires the registered listener.
        preferences.edit().putString(bundleInfoModel.ID, data).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("ProcessedBundles", Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored JSON string as written, not decoded, or null when nothing is stored under
     * the ID.
     */
    public static String getProcessedBundle(Context context, String bundleId) {
        return getPrefs(context).getString(bundleId, null);
    }

    private void saveBundle(String bundleId, String data) {
        getPrefs(context).edit().putString(bundleId, data).apply();
    }

    private static void removeEntry(SharedPreferences prefs, String key) {
        prefs.edit().remove(key).apply();
    }

    public static void removeProcessed(Context context, String bundleId) {
        removeEntry(getPrefs(context), bundleId);
    }

    public static void clearProcessed(Context context) {
        getPrefs(context).edit().clear().apply();
    }

    private void removeBundle(String bundleId) {
        this.preferences.edit().remove(bundleId).apply();
    }

    public void unregister() {
        if(null != this.listener) {
            this.preferences.unregisterOnSharedPreferenceChangeListener(this.listener);
            this.listener = null;
            this.registered = false;
        }
    }


    private class BundleProcessedListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        private BundleProcessedCallback callback;

        private BundleProcessedListener(BundleProcessedCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Deleting the key also fires this method, but getString then yields null, so that
            // event is ignored.
            String bundleString = sharedPreferences.getString(key, null);
            if(null != bundleString) {
                callback.onBundleProcessed(fromJson(bundleString));
                // Removing the entry after delivery makes a later write of identical JSON under
                // the same ID a real change, so it fires the listener again.
                removeBundle(key);
            }
        }

    }

    public interface BundleProcessedCallback {
        void onBundleProcessed(BundleInfoModel bundle);
    }
}
