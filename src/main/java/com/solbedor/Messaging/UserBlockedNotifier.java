/*
 * Handles block and unblock pushes for a configuration. setBlocked writes the new blocked state to
 * the stored configuration, records or drops the block reason in a "UserBlockedReason" store, and
 * finally writes a JSON payload of message and mode under the configuration ID into a
 * "UserBlockedNotification" mailbox. The listener on the mailbox decodes the payload, calls the
 * callback with the configuration ID and removes the entry. The static methods read or clear
 * stored reasons without an instance.
 */
package com.solbedor.Messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.storage.ConfigurationDatabase;

public class UserBlockedNotifier {

    private Context context;
    private SharedPreferences preferences;
    private UserBlockedListener listener;
    public boolean registered;

    public UserBlockedNotifier(Context context) {
        this.preferences = context.getSharedPreferences("UserBlockedNotification", Context.MODE_PRIVATE);
        this.context = context;
    }

    /**
     * Replaces any earlier listener and wipes pending payloads first, so only block changes
     * written after this call are delivered.
     */
    public void registerListener(UserBlockedCallback callback) {
        if(this.listener != null)
            preferences.unregisterOnSharedPreferenceChangeListener(listener);
        clearAll();
        this.listener = new UserBlockedListener(callback);
        this.preferences.registerOnSharedPreferenceChangeListener(listener);
        this.registered = true;
    }

    private void clearAll() {
        preferences.edit().clear().apply();
    }

    public void unregister() {
        if(this.listener != null) {
            this.preferences.unregisterOnSharedPreferenceChangeListener(this.listener);
            this.listener = null;
            this.registered = false;
        }
    }

    public void setBlocked(String message, String isBlocked, String configurationId, String reason) {
        // parseBoolean gives true only for "true" in any letter case. Null or any other text
        // counts as unblocked. Example: "TRUE" gives blocked with mode 5, and "yes" gives
        // unblocked with mode 10.
        boolean blocked = Boolean.parseBoolean(isBlocked);
        int mode = blocked ? 5 : 10;
        // The configuration and the reason are updated before saveNotification, which is the step
        // that fires the listener.
        applyBlockToConfig(blocked, configurationId);
        BlockedPayload payload = new BlockedPayload(message, mode);
        String data = new Gson().toJson(payload);
        updateBlockedReason(this.context, blocked, configurationId, reason);
        saveNotification(configurationId, data);
    }

    /**
     * When blocked, a null reason leaves any earlier reason in place. Unblocking always removes
     * the stored reason.
     */
    public static void updateBlockedReason(Context context, boolean blocked, String configurationId, String reason) {
        SharedPreferences prefs = getReasonPrefs(context);
        if(blocked) {
            if(reason != null) {
                prefs.edit().putString(configurationId, reason).apply();
            }
        } else {
            removePref(prefs, configurationId);
        }
    }

    public static String getBlockedReason(Context context, String configurationId) {
        String reason = getReasonPrefs(context).getString(configurationId, null);
        // An empty stored reason is treated the same as no reason and returned as null.
        if(reason != null && reason.equals(""))
            reason = null;
        return reason;
    }

    private static void removePref(SharedPreferences prefs, String key) {
        prefs.edit().remove(key).apply();
    }

    public static void removeBlockedReason(Context context, String configurationId) {
        removePref(getReasonPrefs(context), configurationId);
    }

    private static SharedPreferences getReasonPrefs(Context context) {
        return context.getSharedPreferences("UserBlockedReason", Context.MODE_PRIVATE);
    }

    private void removeNotification(String configurationId) {
        this.preferences.edit().remove(configurationId).apply();
    }

    /**
     * Does nothing if no configuration matches the ID. The database is written only when the flag
     * actually changes.
     */
    private void applyBlockToConfig(boolean isBlocked, String configurationId) {
        ConfigurationDatabase db = ConfigurationDatabase.getInstance(context);
        ConfigurationModel model = db.getConfigurationByGuid(configurationId);
        if(model != null && model.isBlocked != isBlocked) {
            model.isBlocked = isBlocked;
            db.updateConfiguration(model);
        }
    }

    private void saveNotification(String configurationId, String data) {
        this.preferences.edit().putString(configurationId, data).apply();
    }

    public interface UserBlockedCallback {
        void onBlocked(String message, int mode, String configurationId);
    }

    /**
     * Serialized into the mailbox under the keys "message" and "mode", and read back by
     * UserBlockedListener.
     */
    public static class BlockedPayload {
        @SerializedName("message")
        private String message;
        @SerializedName("mode")
        private int mode;

        public BlockedPayload(String message, int mode) {
            this.message = message;
            this.mode = mode;
        }
    }

    private class UserBlockedListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        private UserBlockedCallback callback;

        private UserBlockedListener(UserBlockedCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Removing the entry fires this method again, but getString then returns null and the
            // event is skipped.
            String blockedBundle = sharedPreferences.getString(key, null);
            if(null != blockedBundle) {
                BlockedPayload payload = new Gson().fromJson(blockedBundle, BlockedPayload.class);
                // The preference key is the configuration ID given to setBlocked, so it is passed
                // to the callback as that ID.
                this.callback.onBlocked(payload.message, payload.mode, key);
                // Removing the entry after delivery makes a repeated identical payload for the
                // same configuration a real change again.
                removeNotification(key);
            }
        }

    }
}
