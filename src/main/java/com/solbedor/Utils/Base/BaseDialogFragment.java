/*
 * Dialog fragment base that can tell whether it is attached to a live activity and whether its
 * state has been saved.
 */
package com.solbedor.Utils.Base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Base class for most instances of {@link DialogFragment}
 */
public class BaseDialogFragment extends DialogFragment {
  /**
   * False until the first onResume, false again from onSaveInstanceState until the next onResume.
   */
  private boolean resumed;


  /**
   * True only while attached to an activity that is not finishing and a context exists.
   */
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
