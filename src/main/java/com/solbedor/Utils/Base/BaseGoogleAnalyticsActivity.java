/*
 * Activity base that sends a screen-view hit on every resume, named by the subclass's
 * reportSceneTag, and turns on exception reporting on the application tracker. Tracking is on by
 * default, and setTrackingEnabled(false) skips all three steps. The static trackScreen sends one
 * hit on demand.
 */
package com.solbedor.Utils.Base;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solbedor.SolbeDorApplication;

public abstract class BaseGoogleAnalyticsActivity extends BaseErrorShowingActivity {
    private Tracker tracker;
    private boolean trackingEnabled = true;

    /**
     * Works for any activity, not only subclasses. The activity's application must be a
     * SolbeDorApplication, or the cast throws ClassCastException.
     */
    public static void trackScreen(Activity activity, String screenName) {
        SolbeDorApplication application = (SolbeDorApplication) activity.getApplication();
        Tracker tracker = application.getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Its result is used as the analytics screen name each time the activity resumes.
     */
    public abstract String reportSceneTag();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SolbeDorApplication application = (SolbeDorApplication) getApplication();
        // The tracker is fetched in onCreate, which the lifecycle runs before onResume, so the
        // tracker is set when onResume uses it.
        tracker = application.getTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (trackingEnabled) {
            tracker.setScreenName(reportSceneTag());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            tracker.enableExceptionReporting(true);
        }
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

}
