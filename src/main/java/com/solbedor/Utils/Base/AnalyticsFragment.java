/*
 * Fragment base that, once setTrackingEnabled(true) is called, sends a screen-view hit through the
 * application's analytics tracker every time it resumes. Tracking is off by default, so subclasses
 * that never enable it send nothing.
 */
package com.solbedor.Utils.Base;

import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solbedor.SolbeDorApplication;

public class AnalyticsFragment extends ErrorShowingFragment {

    private boolean trackingEnabled = false;
    private Tracker tracker;

    /**
     * Subclasses can override this. By default a subclass named, say, HomeFragment reports
     * "HomeFragment" as its screen name.
     */
    public String getScreenName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tracker is set here, before onResume uses it. The application must be a
        // SolbeDorApplication.
        SolbeDorApplication application = (SolbeDorApplication) getActivity()
                .getApplication();
        tracker = application.getTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (trackingEnabled) {
            // The name is set on the tracker before the hit is built, so that hit carries this
            // screen's name.
            tracker.setScreenName(getScreenName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }
}
