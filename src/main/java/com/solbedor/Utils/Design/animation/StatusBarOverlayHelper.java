/*
 * Covers the toolbar area with two black overlay views and a top frame, turns the status bar
 * black, and later reverses all of it. The activity must be a CustomizerActivity, because the
 * toolbar state is reported to it through a cast. transitionOverlay shows the overlays, hides the
 * toolbar, darkens the status bar, then runs the caller's callback followed by a fade_in/hold
 * pending transition. hideOverlayDelayed undoes this only while the bottom overlay is visible. It
 * removes the top frame, restores colorPrimaryDark, sets the overlays GONE, shows the toolbar and
 * rebuilds the options menu. Below API 18 each step is instant; otherwise the overlays fade over
 * 200 ms while the status bar colour is animated over the same time.
 */
package com.solbedor.Utils.Design.animation;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.solbedor.R;
import com.solbedor.Scenes.ImageInterceptor.Customizer.CustomizerActivity;

public class StatusBarOverlayHelper {

    public static void transitionOverlay(final Activity activity, final View toolbar,
        final View toolbarOverlayTop,
        final View toolbarOverlayBottom, final View topFrame,
        final Runnable onTransitionComplete) {
        if (isOldDevice()) {
            transitionOverlayLegacy(activity, toolbar, toolbarOverlayTop, toolbarOverlayBottom,
                topFrame, onTransitionComplete);
        } else {
            transitionOverlayModern(activity, toolbar, toolbarOverlayTop, toolbarOverlayBottom,
                topFrame, onTransitionComplete);
        }

    }

    public static void hideOverlayDelayed(final Activity activity, final View toolbar,
        final View toolbarOverlayTop,
        final View toolbarOverlayBottom, final View topFrame) {
        // Posted so that it runs after the current frame
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Visibility is checked when the posted runnable runs, about 1 ms later, not when
                // it is posted. A call made while no overlay transition is shown does nothing.
                if (toolbarOverlayBottom.getVisibility() == View.VISIBLE) {
                    if (isOldDevice()) {
                        hideOverlayLegacy(activity, toolbar, toolbarOverlayTop,
                            toolbarOverlayBottom, topFrame);
                    } else {
                        hideOverlayModern(activity, toolbar, toolbarOverlayTop,
                            toolbarOverlayBottom, topFrame);
                    }
                }
            }
        }, 1);
    }

    private static void transitionOverlayLegacy(final Activity activity, final View toolbar,
        final View toolbarOverlayTop,
        final View toolbarOverlayBottom, final View topFrame,
        final Runnable onTransitionComplete) {
        // There is no fade on this path. Overlays and frame appear at once, the status bar is set
        // without animation, and the callback runs in the same call.
        toolbarOverlayTop.setBackgroundResource(R.color.permanentBlack);
        toolbarOverlayTop.setVisibility(View.VISIBLE);
        toolbarOverlayBottom.setBackgroundResource(R.color.permanentBlack);
        toolbarOverlayBottom.setVisibility(View.VISIBLE);
        topFrame.setVisibility(View.VISIBLE);
        hideToolbarOverlay(activity, toolbar, false);
        finishWithTransition(activity, onTransitionComplete);
    }

    private static void hideOverlayModern(final Activity activity, final View toolbar,
        final View toolbarOverlayTop,
        final View toolbarOverlayBottom, final View topFrame) {
        topFrame.setVisibility(View.GONE);
        // Only the bottom overlay carries a listener; both fades last 200 ms, so its end stands
        // for both.
        toolbarOverlayTop.animate().alpha(0f).setDuration(200);
        toolbarOverlayBottom.animate().alpha(0f).setDuration(200)
            .setListener(new ScaleAnimationFactory.SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The status bar colour animation starts with the fade, so the two run in
                    // parallel for 200 ms.
                    restoreStatusBar(activity, true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The overlays go GONE only after the fade and keep alpha 0;
                    // transitionOverlayModern animates them back to 1 on the next show.
                    showToolbarOverlay(activity, toolbar, toolbarOverlayTop,
                        toolbarOverlayBottom);
                }
            });
    }

    private static void hideOverlayLegacy(Activity activity, View toolbar,
        View toolbarOverlayTop,
        View toolbarOverlayBottom, View topFrame) {
        // Same end state as hideOverlayModern, reached in one step with the status bar set
        // instantly.
        topFrame.setVisibility(View.GONE);
        restoreStatusBar(activity, false);
        showToolbarOverlay(activity, toolbar, toolbarOverlayTop, toolbarOverlayBottom);
    }

    private static void transitionOverlayModern(final Activity activity, final View toolbar,
        final View toolbarOverlayTop, final View toolbarOverlayBottom, final View topFrame,
        final Runnable onTransitionComplete) {
        toolbarOverlayTop.setBackgroundResource(R.color.permanentBlack);
        toolbarOverlayTop.setVisibility(View.VISIBLE);
        // The fade runs from the overlay's current alpha, which is 0 after a previous modern hide.
        toolbarOverlayTop.animate().alpha(1f).setDuration(200);

        topFrame.setVisibility(View.VISIBLE);
        toolbarOverlayBottom.setBackgroundResource(R.color.permanentBlack);
        toolbarOverlayBottom.setVisibility(View.VISIBLE);
        // setListener replaces any listener left on this view's animator by hideOverlayModern, so
        // its end handler will not fire for this animation.
        toolbarOverlayBottom.animate().alpha(1f).setDuration(200)
            .setListener(new ScaleAnimationFactory.SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The toolbar is hidden as the fade starts, beneath overlays that are already
                    // visible.
                    hideToolbarOverlay(activity, toolbar, true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The callback and the pending transition run only once the bottom overlay
                    // reaches full opacity.
                    finishWithTransition(activity, onTransitionComplete);
                }
            });
    }

    /**
     * Throws ClassCastException unless the activity is a CustomizerActivity. The animate flag only
     * chooses between a 200 ms colour change and an instant one.
     */
    private static void hideToolbarOverlay(final Activity activity, final View toolbar,
        boolean animate) {
        ((CustomizerActivity) activity).setToolbarVisible(false);
        // INVISIBLE keeps the toolbar's layout space, so views below it do not shift while it is
        // hidden.
        toolbar.setVisibility(View.INVISIBLE);

        if (animate) {
            animateStatusBarColor(activity, R.color.permanentBlack, 200);
        } else {
            animateStatusBarColor(activity, R.color.permanentBlack, 0);
        }
    }

    private static void finishWithTransition(Activity activity, Runnable onTransitionComplete) {
        // The callback runs first, so the fade_in/hold override applies to an activity start or
        // finish the callback performs.
        onTransitionComplete.run();
        activity.overridePendingTransition(R.anim.fade_in, R.anim.hold);
    }

    private static void restoreStatusBar(Activity activity, boolean animate) {
        if (animate) {
            animateStatusBarColor(activity, R.color.colorPrimaryDark, 200);
        } else {
            animateStatusBarColor(activity, R.color.colorPrimaryDark, 0);
        }
    }

    private static void showToolbarOverlay(Activity activity, View toolbar,
        View toolbarOverlayTop,
        View toolbarOverlayBottom) {
        toolbarOverlayTop.setVisibility(View.GONE);
        toolbarOverlayBottom.setVisibility(View.GONE);
        // The options menu is rebuilt so it matches the toolbar that is shown again.
        activity.invalidateOptionsMenu();

        toolbar.setVisibility(View.VISIBLE);
        ((CustomizerActivity) activity).setToolbarVisible(true);
    }

    /**
     * Does nothing below Lollipop, since setStatusBarColor exists from API 21. A duration of 0
     * sets the colour at once. A non-zero duration interpolates each ARGB channel with
     * ArgbEvaluator. For black to colorPrimaryDark over 200 ms, the colour at 100 ms is halfway on
     * every channel.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void animateStatusBarColor(Activity activity, int colorRes, int duration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = activity.getWindow();
            // The status bar colour is only drawn while the window has this flag. The flag is
            // added even when the early return below follows.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            int initialColor = window.getStatusBarColor();
            int finalColor = ContextCompat.getColor(activity, colorRes);

            // Matching colours skip both the animator and the direct set.
            if (initialColor == finalColor) {
                return;
            }

            if (duration != 0) {
                ValueAnimator colorAnimation =
                    ValueAnimator.ofObject(new ArgbEvaluator(), initialColor,
                        finalColor);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animator) {
                        window.setStatusBarColor((Integer) animator.getAnimatedValue());
                    }
                });

                colorAnimation.setDuration(duration);
                colorAnimation.setStartDelay(0);
                colorAnimation.start();
            } else {
                window.setStatusBarColor(finalColor);
            }
        }
    }

    private static boolean isOldDevice() {
        // 18 is JELLY_BEAN_MR2, the same cutoff FadeHelper uses.
        return Build.VERSION.SDK_INT < 18;
    }
}
