// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics 17.0.0 as served lacks it): makes Trackers from a tracker XML.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics(context.getApplicationContext());
        return instance;
    }

    /** Reads the ga_trackingId string of a tracker configuration (res/xml) into the tracker's "&tid" field. */
    public Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker();
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) name = parser.getAttributeValue(null, "name");
                else if (event == XmlPullParser.TEXT && "ga_trackingId".equals(name)) tracker.set("&tid", parser.getText().trim());
                else if (event == XmlPullParser.END_TAG) name = null;
            }
        } catch (Exception e) {
            Log.w("GAv4", "Tracker configuration not read", e);
        }
        return tracker;
    }
}
