/*
 * Base activity that shows user messages as snackbars through SnackbarHelper and tags crash
 * reports with the running screen. Toasts, snackbars and info use the short variants, with info
 * and resource info shown at the top; errors and dialogs use the indefinite ones. onCreate records
 * the scene tag and enables vector resources, and onPostCreate loads the shared error format the
 * first time any subclass reaches it.
 */
package com.solbedor.Utils.Base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.solbedor.R;
import com.solbedor.Utils.Design.SnackbarHelper;

public abstract class BaseErrorShowingActivity extends BaseActivity {

    /**
     * Shared by every instance. It is null until the first onPostCreate loads it and is never
     * reset afterwards.
     */
    public static String errorFormat;

    public BaseErrorShowingActivity() {
    }

    /**
     * Before any activity has reached onPostCreate, the text comes back unchanged. After that, it
     * is the single argument of the format loaded from resources.
     */
    public static String formatError(String text) {
        if (errorFormat == null) {
            return text;
        } else {
            return String.format(errorFormat, text);
        }
    }

    private void reportSceneTag() {
        Crashlytics.setString("SCENE_TAG", this.getClass().getSimpleName());
    }


    public void showToastRes(int resourceId) {
        SnackbarHelper.showShort(this, resourceId);
    }

    public void showToast(String text) {
        SnackbarHelper.showShort(this, text);
    }




    public void showSnackbar(String text) {
        SnackbarHelper.showShort(this, text);
    }


    public void showErrorText(String text) {
        SnackbarHelper.showIndefinite(this, text);

    }

    public void showDialogRes(int resourceId) {
        SnackbarHelper.showIndefinite(this, resourceId);
    }

    public void showInfoRes(int resourceId) {
        SnackbarHelper.showShortTop(this, resourceId);
    }

    public void showInfo(String text) {
        SnackbarHelper.showShortTop(this, text);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportSceneTag();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (errorFormat == null) {
            errorFormat = getResources().getString(R.string.unexpected_error_string);
        }
    }

    public void showErrorRes(int resId) {
        SnackbarHelper.showIndefinite(this, resId);
    }

}
