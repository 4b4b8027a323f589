/*
 * Fragment base whose helpers show messages as snackbars on the host activity. Errors and resource
 * messages use SnackbarHelper's indefinite variants, and toasts use the short top variant. Each
 * helper does nothing while the fragment has no activity, and dismiss delegates to
 * SnackbarHelper.dismissAll.
 */
package com.solbedor.Utils.Base;

import android.os.Bundle;
import android.view.View;

import com.solbedor.R;
import com.solbedor.Utils.Design.SnackbarHelper;

public abstract class ErrorShowingFragment extends
        ResumableFragment {

    /**
     * Shared across instances. It is loaded once, by the first onViewCreated of any subclass, and
     * kept after that.
     */
    public static String unexpectedErrorText;

    public ErrorShowingFragment() {
    }


    public void showError(String text) {
        if (getActivity() != null) {
            SnackbarHelper.showIndefinite(getActivity(), text);
        }
    }

    public void showMessageResource(int messageId) {
        if (getActivity() != null) {
            SnackbarHelper.showIndefinite(getActivity(), messageId);
        }
    }

    public void dismiss() {
        SnackbarHelper.dismissAll();
    }

    public void showToast(String string) {
        if (getActivity() != null) {
            SnackbarHelper.showShortTop(getActivity(), string);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (unexpectedErrorText == null) {
            unexpectedErrorText = getResources().getString(R.string.unexpected_error_string);
        }
    }

    public void showErrorResId(int resId) {
        if (getActivity() != null) {
            SnackbarHelper.showIndefinite(getActivity(), resId);
        }

    }


}
