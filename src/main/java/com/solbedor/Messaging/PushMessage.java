/*
 * Turns an incoming push, either a Firebase RemoteMessage or a Bundle made by toBundle, into one
 * typed object. A "properties" JSON string is parsed into a map, and parseProperties copies the
 * fields that belong to the message type into their own fields. The getters expose them, toBundle
 * writes the message into a Bundle that the Bundle constructor reads back, and buildNotification
 * makes a notification builder from the title and body.
 */
package com.solbedor.Messaging;

import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.solbedor.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class PushMessage {

    private String type;
    /**
     * Holds the parsed "properties" JSON. It stays null when that entry is missing or empty.
     */
    private Map<String, String> properties;
    private String title;
    private String body;
    @SerializedName("bundleID")
    private String bundleId;
    @SerializedName("configurationID")
    private String configurationId;
    private String isBlocked;
    private String reason;
    private String link;

    public PushMessage(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if(notification != null) {
            this.title = notification.getTitle();
            this.body = notification.getBody();
            notification.getClickAction();
        }
        Map<String, String> data = remoteMessage.getData();
        if(data != null) {
            this.type = data.get("type");
            String propertiesData = data.get("properties");
            // When there is no "properties" entry, the "proporties" key is read instead.
            if(propertiesData == null)
                propertiesData = data.get("proporties");
            if(propertiesData != null && propertiesData.length() > 0) {
                try {
                    // A null type makes the switch in parseProperties throw, and a non-string
                    // value throws when it is assigned to a String field. Both cases end in this
                    // catch, which logs the error, and the type-specific fields stay null.
                    this.properties = new Gson().fromJson(propertiesData, LinkedHashMap.class);
                    this.parseProperties();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
            // Title and body from the notification payload take priority. The data entries only
            // fill in values that are still null.
            if(this.title == null) {
                this.title = data.get("title");
            }
            if(this.body == null) {
                this.body = data.get("body");
            }
        }
    }

    /**
     * Reads the keys toBundle writes. Title and body come straight from the bundle, with no
     * fallback.
     */
    public PushMessage(Bundle bundle) {
        this.type = bundle.getString("type");
        String propertiesData = bundle.getString("properties");
        if(propertiesData != null && propertiesData.length() > 0) {
            try {
                this.properties = new Gson().fromJson(propertiesData, LinkedHashMap.class);
                this.parseProperties();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        this.title = bundle.getString("title");
        this.body = bundle.getString("body");
    }

    /**
     * Unknown types match no case, so every type-specific field stays null. Example: type
     * "UserBlocked" with {"configurationID":"c1","isBlocked":"true"} sets configurationId to "c1",
     * isBlocked to "true" and reason to null.
     */
    private void parseProperties() {
        switch (this.type) {
            case "ConfigurationChanged":
                this.configurationId = this.properties.get("configurationID");
                break;
            case "BundleProcessed":
                this.bundleId = this.properties.get("bundleID");
                break;
            case "UserBlocked":
                this.configurationId = this.properties.get("configurationID");
                this.reason = this.properties.get("reason");
                this.isBlocked = this.properties.get("isBlocked");
                break;
            case "ApplicationUpdate":
                this.link = this.properties.get("link");
                break;
        }
    }

    public String getLink() {
        return link;
    }

    public String getReason() {
        return reason;
    }

    public String getBody() {
        return body;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getConfigurationId() {
        return configurationId;
    }

    /**
     * Returns the raw string from the properties, such as "true", not a parsed boolean.
     */
    public String getBlocked() {
        return isBlocked;
    }

    public String getType() {
        return type;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("title", this.title);
        bundle.putString("body", this.body);
        bundle.putString("type", this.type);
        // The "properties" entry holds this whole object as JSON, under the keys the Bundle
        // constructor reads back as a map (bundleID, configurationID).
        bundle.putString("properties", new Gson().toJson(this));
        return bundle;
    }

    public NotificationCompat.Builder buildNotification(Context context) {
        // Posts to the "notification_message" channel. The builder is returned unbuilt, so the
        // caller can still add to it before showing it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notification_message");
        builder.setContentTitle(this.title);
        builder.setContentText(this.body);
        builder.setSmallIcon(R.drawable.snp_notification);
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        return builder;
    }
}
