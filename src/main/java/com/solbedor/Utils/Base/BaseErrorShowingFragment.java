/*
 * Error and info messages shown as snackbars on the host activity, plus a shared fallback text for
 * unexpected errors.
 */
package com.solbedor.Utils.Base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.solbedor.R;
import com.solbedor.Utils.Design.SnackbarHelper;

/**
 * Base class for all fragments with Errors and messages showing.
 */
public abstract class BaseErrorShowingFragment extends BaseFragment {
  /**
   * Static and shared by every subclass; stays null until some subclass's view is created, then is
   * loaded from resources once.
   */
  public static String unexpectedErrorMessage;


  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (unexpectedErrorMessage == null) {
      unexpectedErrorMessage = getResources().getString(R.string.unexpected_error_string);
    }
  }

  /**
   * This and the other show methods do nothing while the fragment has no activity.
   */
  public void showErrorMessage(String errorMessage) {
    if (getActivity() != null) SnackbarHelper.showError(getActivity(), errorMessage);
  }

  public void showMessageResource(int message) {
    if (getActivity() != null) SnackbarHelper.showInfo(getActivity(), message);
  }

  public void showMessage(String message) {
    if (getActivity() != null) SnackbarHelper.showInfo(getActivity(), message);
  }

  public void showErrorResource(int message) {
    if (getActivity() != null) SnackbarHelper.showError(getActivity(), message);
  }
}
