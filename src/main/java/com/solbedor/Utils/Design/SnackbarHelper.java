/*
 * Builds and shows snackbars in three styles: indefinite with a close action, short, and
 * indefinite with a caller-supplied action. The int overloads resolve a string resource and
 * delegate to the String versions. The Top variants set the TOP position on the built snackbar
 * before showing it. Each create method applies the shared background drawable, the
 * reflection-adjusted multi-line type and an 8 dp margin that is computed once. show puts the
 * snackbar into the activity's snackbar_holder view when the layout has one, otherwise it hands
 * the snackbar to SnackbarManager alone, and dismissAll asks the manager to close what it shows.
 */
package com.solbedor.Utils.Design;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.solbedor.R;
import com.solbedor.Utils.ScreenUtils;

import java.lang.reflect.Field;

public class SnackbarHelper {

    /**
     * Cached pixel size of the 8 dp margin, filled by getMargin; 0 means it has not been computed
     * yet.
     */
    private static int margin;


    public static void showIndefinite(Activity activity, String text) {
        show(activity, createClosable(activity, text));
    }
    
    public static void showIndefinite(Activity activity, int stringRes) {
        showIndefinite(activity, activity.getString(stringRes));
    }

    public static void showIndefiniteTop(Activity activity, String text) {
        show(activity, createClosable(activity, text).position(Snackbar.SnackbarPosition.TOP));
    }

    public static void showIndefiniteTop(Activity activity, int stringRes) {
        showIndefiniteTop(activity, activity.getString(stringRes));
    }

    public static void showShort(Activity activity, String text) {
        show(activity, createShort(activity, text));
    }

    public static void showShortTop(Activity activity, String text) {
        show(activity, createShort(activity, text).position(Snackbar.SnackbarPosition.TOP));
    }

    public static void showShort(Activity activity, int stringRes) {
        showShort(activity, activity.getString(stringRes));
    }
    
    public static void showShortTop(Activity activity, int stringRes) {
        showShortTop(activity, activity.getString(stringRes));
    }

    // Adjusts the private maxLines and maxHeight fields of the multi-line type via reflection
    private static SnackbarType multiLineType() {
        // MULTI_LINE is a shared enum constant, so writing to its fields changes every multi-line
        // snackbar in the process. The write repeats on every create call with the same values, 10
        // lines and 300 for maxHeight. If either field lookup or write throws, the exception is
        // logged to Crashlytics and the unchanged constant is still returned. The snackbar then
        // shows with the library's own limits; if only the second field fails, maxLines is already
        // changed.
        SnackbarType multiLine = SnackbarType.MULTI_LINE;
        try {
            Field gField = SnackbarType.class.getDeclaredField("maxLines");
            gField.setAccessible(true);
            gField.setInt(multiLine, 10);
            Field fField = SnackbarType.class.getDeclaredField("maxHeight");
            fField.setAccessible(true);
            fField.setInt(multiLine, 300);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return multiLine;
    }

    /**
     * Stays on screen until its close label is tapped, which dismisses it through the action
     * listener, or until dismissAll is called.
     */
    public static Snackbar createClosable(Activity activity, String text) {
        return Snackbar.with(activity)
            .text(text)
            .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
            .type(multiLineType())
            .actionListener(new ActionClickListener() {
                @Override
                public void onActionClicked(Snackbar snackbar) {
                    snackbar.dismiss();
                }
            })
            .backgroundDrawable(R.drawable.snackbar_snp_shape)
            .actionLabel(R.string.snackbar_close)
            .actionLabelTypeface(Typeface.DEFAULT_BOLD)
            .margin(getMargin())
            .actionColorResource(R.color.textDisabledLightBackground);
    }

    /**
     * Has no action label or listener, so it only leaves when its short duration runs out or it is
     * dismissed from outside.
     */
    public static Snackbar createShort(Activity activity, String text) {
        return Snackbar.with(activity)
            .text(text)
            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
            .backgroundDrawable(R.drawable.snackbar_snp_shape)
            .type(multiLineType())
            .margin(getMargin());
    }

    /**
     * No dismiss is wired in here, unlike createClosable; the passed listener alone decides what
     * an action tap does.
     */
    public static Snackbar createWithAction(Activity activity, String text, int actionStringRes,
                                            ActionClickListener listener) {
        return Snackbar.with(activity)
            .text(text)
            .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
            .type(multiLineType())
            .actionListener(listener)
            .backgroundDrawable(R.drawable.snackbar_snp_shape)
            .actionLabel(actionStringRes)
            .actionLabelTypeface(Typeface.DEFAULT_BOLD)
            .margin(getMargin())
            .actionColorResource(R.color.textDisabledLightBackground);
    }

    private static int getMargin() {
        // The 0 check doubles as the not-yet-computed marker, so the conversion runs on the first
        // call and the cached value is reused afterwards.
        if (margin == 0) {
            margin = ScreenUtils.dpToPx(8);
        }
        return margin;
    }

    public static void show(Activity activity, Snackbar snackbar) {
        // With a null activity nothing is shown and no error is raised.
        if (activity != null) {
            ViewGroup holder = activity.findViewById(R.id.snackbar_holder);
            if (holder == null) {
                SnackbarManager.show(snackbar);
            } else {
                SnackbarManager.show(snackbar, holder);
            }
        }
    }

    public static void dismissAll() {
        SnackbarManager.dismiss();
    }

}
