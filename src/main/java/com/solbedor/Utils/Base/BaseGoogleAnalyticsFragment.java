package com.solbedor.Utils.Base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solbedor.SolbeDorApplication;

/**
 * Base class for fragments which need to send Google Analytics data.
 */
public class BaseGoogleAnalyticsFragment extends BaseErrorShowingFragment {
  private Tracker tracker;
  private boolean trackingEnabled = false;


  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The application must be SolbeDorApplication or this cast throws.
    tracker = ((SolbeDorApplication) getActivity().getApplication()).getDefaultTracker(); // Obtain the shared Tracker instance.
  }

  @Override public void onResume() {
    super.onResume();
    // Off by default. While enabled, a screen view is sent on every resume, not only the first.
    if (trackingEnabled) {
      tracker.setScreenName(getScreenName());
      tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
  }

  /**
   * Returns screen name on which tracker will send analytics data.
   *
   * @return - screen name String (the simple class name for default implementation).
   */
  public String getScreenName() {
    return this.getClass().getSimpleName();
  }

  /**
   * Sets tracking enabled/disabled. If tracking is disabled, then no screen views will be sent to Google Analytics.
   *
   * @param enabled - tracking will be enabled if 'true' or disabled if 'false'.
   */
  public void setTrackingEnabled(boolean enabled) {
    // Takes effect at the next onResume. A screen already showing is not sent.
    trackingEnabled = enabled;
  }
}
