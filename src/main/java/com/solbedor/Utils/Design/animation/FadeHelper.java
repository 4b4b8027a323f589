/*
 * Fades a content view in or out. On devices below API 18 (JELLY_BEAN_MR2) the change is instant,
 * otherwise it uses the view's ViewPropertyAnimator. Fade-in makes the view visible at full alpha
 * and can reveal a loading text view. It then runs the caller's callback and sets the activity's
 * pending transition to fade_in. Fade-out hides the loading text at once, then brings the view to
 * alpha 0 and GONE, either immediately or through a 250 ms delay followed by a 250 ms fade.
 */
package com.solbedor.Utils.Design.animation;

import android.animation.Animator;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.solbedor.R;

public class FadeHelper {
    /**
     * onEnd is run unconditionally and must not be null. loadingText is touched only when
     * showLoadingText is true, so it may be null otherwise.
     */
    public static void fadeIn(final Activity activity, final View view, final View loadingText,
        final Runnable onEnd, final boolean showLoadingText) {
        if (isOldDevice()) {
            fadeInInstant(activity, view, loadingText, onEnd, showLoadingText);
        } else {
            fadeInAnimated(activity, view, loadingText, onEnd, showLoadingText);
        }
    }

    private static void fadeInAnimated(final Activity activity, final View view, final View loadingText,
        final Runnable onEnd, final boolean showLoadingText) {
        // The view is made visible before animating, and the fade starts from whatever alpha it
        // has. A view already at 1 shows no change, but onEnd still runs after the 200 ms
        // duration.
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f)
            .setDuration(200)
            .setListener(new ScaleAnimationFactory.SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onEnd.run();
                    // overridePendingTransition runs right after onEnd, so it applies to an
                    // activity start or finish that onEnd performs.
                    activity.overridePendingTransition(R.anim.fade_in, 0);
                }
            });
        // The loading text appears immediately, not when the fade ends.
        if (showLoadingText) {
            loadingText.setVisibility(View.VISIBLE);
        }
    }

    private static void fadeInInstant(final Activity activity, final View view, final View loadingText,
        final Runnable onEnd, final boolean showLoadingText) {
        if (showLoadingText) {
            loadingText.setVisibility(View.VISIBLE);
        }
        view.setVisibility(View.VISIBLE);
        // Alpha is forced to 1 because no animator runs on this path to raise it.
        view.setAlpha(1f);
        onEnd.run();
        activity.overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * loadingText goes GONE immediately on both paths. view ends GONE with alpha 0.
     */
    public static void fadeOut(final View view, final View loadingText, boolean instant) {
        if (instant || isOldDevice()) {
            fadeOutInstant(view, loadingText);
        } else {
            fadeOutAnimated(view, loadingText);
        }
    }

    private static void fadeOutInstant(final View view, final View loadingText) {
        loadingText.setVisibility(View.GONE);
        view.setAlpha(0);
        view.setVisibility(View.GONE);
    }

    private static void fadeOutAnimated(final View view, final View loadingText) {
        loadingText.setVisibility(View.GONE);
        // new Handler() binds to the calling thread's Looper, so fadeOut needs a thread with one,
        // normally the main thread. With a 250 ms delay plus a 250 ms fade, the view is GONE about
        // 500 ms after the call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // setListener replaces any listener already on this view's animator, including one
                // left by fadeInAnimated.
                view.animate().alpha(0)
                    .setDuration(250)
                    .setListener(new ScaleAnimationFactory.SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(View.GONE);
                        }
                    });
            }
        }, 250);
    }

    /**
     * Uses the same API 18 cutoff as StatusBarOverlayHelper.
     */
    private static boolean isOldDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
