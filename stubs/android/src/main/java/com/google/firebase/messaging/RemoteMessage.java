// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging is not served): a message as the push service's intent extras carry it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";
    final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The data payload: every string extra but the transport's own keys and the notification fields. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key"))
                data.put(key, (String) value);
        }
        return data;
    }

    public Notification getNotification() {
        for (String key : bundle.keySet())
            if (key.startsWith(NOTIFICATION_PREFIX)) return new Notification(bundle);
        return null;
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getTitle() {
            return bundle.getString(NOTIFICATION_PREFIX + "title");
        }

        public String getBody() {
            return bundle.getString(NOTIFICATION_PREFIX + "body");
        }

        public String getClickAction() {
            return bundle.getString(NOTIFICATION_PREFIX + "click_action");
        }
    }

    /** Builds a message for a test; notification fields go in as data under "gcm.notification.title", ".body", ".click_action". */
    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(String to) {
            bundle.putString("google.to", to);
        }

        public Builder addData(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            for (Map.Entry<String, String> entry : data.entrySet()) bundle.putString(entry.getKey(), entry.getValue());
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new Bundle(bundle));
        }
    }
}
