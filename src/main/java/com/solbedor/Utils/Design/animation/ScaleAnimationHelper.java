/*
 * Shows or hides a view with the factory's centred scale codes. scaleIn makes the view visible and
 * grows it from nothing to full size. scaleOut shrinks it to nothing, then sets it GONE and runs
 * an optional callback.
 */
package com.solbedor.Utils.Design.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class ScaleAnimationHelper {
    public static void scaleIn(final View linearLayout, int duration) {
        // 4: appear around the center
        ScaleAnimation anim =
            ScaleAnimationFactory.createScaleAnimation(4, 0f, 0f, duration);
        // The view is made visible before the animation starts so that it is drawn while scaling.
        linearLayout.setVisibility(View.VISIBLE);
        linearLayout.startAnimation(anim);
    }

    public static void scaleOut(final View linearLayout, final int duration,
        final Runnable onAnimationComplete) {
        // 5: disappear around the center
        Animation anim =
            ScaleAnimationFactory.createScaleAnimation(5, 0f, 0f, duration);
        // Codes 4 and 5 always yield an animation, so anim is never null here.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only after the shrink finishes. The callback may be null and is then
                // skipped.
                linearLayout.setVisibility(View.GONE);
                if (onAnimationComplete != null) {
                    onAnimationComplete.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        linearLayout.startAnimation(anim);
    }

}
