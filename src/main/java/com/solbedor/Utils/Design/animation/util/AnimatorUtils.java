/*
 * Builds property animators on a view without starting them: a plain rotation, a two-phase
 * fade-out and fade-back with an optional shrink and a hook in between, and a blink that shows a
 * view for a fade in and out. Callers start the returned Animator themselves.
 */
package com.solbedor.Utils.Design.animation.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Small property animations shared by the camera screens.
 */
public class AnimatorUtils {

    /**
     * The values from and to are in degrees, and the animator comes back unstarted.
     */
    public static Animator rotateWithDuration(View view, float from, float to, int duration) {
        return ObjectAnimator.ofFloat(view, View.ROTATION, from, to).setDuration(duration);
    }

    /**
     * Fades the view out (and shrinks it when scaled is set), runs atMidpoint, then brings it back
     * to alpha. Each half takes duration, after delay.
     */
    public static Animator fadeThenReverse(View view, boolean scaled, int duration, int delay, float alpha, Runnable atMidpoint) {
        // When scaled is set, both axes shrink to half size and return, going 1 to 0.5 to 1.
        // Otherwise the scale animators run from 1 to 1 and change nothing.
        float scale = scaled ? 0.5f : 1f;
        AnimatorSet out = new AnimatorSet();
        out.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, alpha, 0f),
                ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, scale), ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, scale));
        // The hook runs when the fade-out ends and before the fade-back starts, while the view is
        // fully transparent. A null hook is skipped.
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (atMidpoint != null) {
                    atMidpoint.run();
                }
            }
        });
        AnimatorSet back = new AnimatorSet();
        back.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, 0f, alpha),
                ObjectAnimator.ofFloat(view, View.SCALE_X, scale, 1f), ObjectAnimator.ofFloat(view, View.SCALE_Y, scale, 1f));
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(out, back);
        // Set on the outer set, this duration applies to each half. With duration 200 and delay
        // 100, the view is gone at 300 ms and back at 500 ms.
        set.setDuration(duration);
        set.setStartDelay(delay);
        return set;
    }

    /**
     * Shows the view, fades it in and out again, then restores its visibility.
     */
    public static Animator fadeInOut(View view) {
        // There are three keyframes, so alpha rises from 0 to 1 by the midpoint and falls back to
        // 0, over the default duration unless the caller sets one.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f, 0f);
        animator.addListener(new AnimatorListenerAdapter() {
            // The visibility seen when the animation starts. It is restored at the end, so a view
            // that was hidden ends hidden again.
            private int visibility;

            @Override
            public void onAnimationStart(Animator animation) {
                visibility = view.getVisibility();
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(visibility);
                // The animation leaves alpha at 0, so it is reset to 1 so the view is opaque the
                // next time it is shown.
                view.setAlpha(1f);
            }
        });
        return animator;
    }
}
