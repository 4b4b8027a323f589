/*
 * Fragment base that tracks attachment to a live activity and whether its state has been saved.
 */
package com.solbedor.Utils.Base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base class for most instances of {@link Fragment}.
 */
public class BaseFragment extends Fragment {
  /**
   * Starts true, unlike BaseDialogFragment, so the state counts as resumed before the first
   * onResume; it is false from onSaveInstanceState until the next onResume.
   */
  private boolean resumed = true;


  protected boolean isFragmentActive() {
    return getActivity() != null && !getActivity().isFinishing() && isAdded() && getContext() != null;
  }

  @Override public void onResume() {
    super.onResume();
    resumed = true;
  }

  @Override public void onSaveInstanceState(Bundle args) {
    resumed = false;
    super.onSaveInstanceState(args);
  }

  public boolean isResumedState() {
    return resumed;
  }
}
