/*
 * Maps an integer code to a preset ScaleAnimation whose pivots are fractions of the view's own
 * size, and provides a listener base class with empty callbacks. Each animation it returns keeps
 * its final transform (fillAfter) and uses the caller's duration. Codes outside the switch, such
 * as 7 and 9, and codes 0 or 2 with a scaleY of 0 return null, so callers must check the result.
 * SimpleAnimatorListener leaves only onAnimationEnd to implement, which is how FadeHelper and
 * StatusBarOverlayHelper hook end and start work onto ViewPropertyAnimator animations.
 */
package com.solbedor.Utils.Design.animation;

import android.animation.Animator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class ScaleAnimationFactory {

    public static ScaleAnimation createScaleAnimation(int animation, float scaleX, float scaleY,
                                                      int duration) {
        ScaleAnimation result = null;
        // 0-3: vertical grow/shrink, 4/5: appear/disappear around the center,
        // 6/8: horizontal grow, 10-13: grow from the given scale
        switch (animation) {
        case 0:
            // The height grows from 0 to scaleY, pinned at the top edge (pivotY 0) and centred
            // horizontally. For example, scaleY 1.5 ends at one and a half times the height, and
            // fillAfter keeps it there.
            if (scaleY != 0) {
                result = new ScaleAnimation(1f, 1f, 0f, scaleY, Animation.RELATIVE_TO_SELF,
                    .5f, Animation.RELATIVE_TO_SELF, 0f);
            }
            break;
        case 1:
            // The height collapses to 0 toward the bottom edge (pivotY 1); case 3 does the same
            // toward the top edge.
            result = new ScaleAnimation(1f, 1f, 1f, 0f, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, 1f);
            break;
        case 2:
            // Mirrors case 0 but grows upward from the bottom edge (pivotY 1).
            if (scaleY != 0) {
                result = new ScaleAnimation(1f, 1f, 0f, scaleY, Animation.RELATIVE_TO_SELF, .5f,
                    Animation.RELATIVE_TO_SELF, 1f);
            }
            break;
        case 3:
            result = new ScaleAnimation(1f, 1f, 1f, 0f, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, 0f);
            break;
        case 4:
            result = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
            break;
        case 5:
            result = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
            break;
        case 6:
            // The width grows from 0 anchored at the right edge (pivotX 1); case 8 anchors at the
            // left edge (pivotX 0).
            result = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, .5f);
            break;
        case 8:
            result = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, .5f);
            break;
        case 10:
            // scaleX is read only in cases 10 and 11, where the width starts at scaleX while the
            // height grows from 0. scaleY is read only in cases 0, 2, 12 and 13.
            result = new ScaleAnimation(scaleX, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, 1f);
            break;
        case 11:
            result = new ScaleAnimation(scaleX, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, 0f);
            break;
        case 12:
            result = new ScaleAnimation(0f, 1f, scaleY, 1f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, .5f);
            break;
        case 13:
            result = new ScaleAnimation(0f, 1f, scaleY, 1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, .5f);
            break;
        }

        // fillAfter and the duration are applied only when a code matched; otherwise null is
        // returned unchanged.
        if (result != null) {
            result.setFillAfter(true);
            result.setDuration(duration);
        }

        return result;
    }

    /**
     * It is abstract because onAnimationEnd from the interface stays unimplemented, so each
     * subclass must supply it.
     */
    public static abstract class SimpleAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    }
}
