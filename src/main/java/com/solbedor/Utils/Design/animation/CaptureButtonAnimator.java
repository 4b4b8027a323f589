/*
 * Animates a control made of a background view, a dot, an outer ring and a white dot by scaling
 * the dot between full size and a collapsed fraction. The constructor loads the button size, the
 * collapsed dot size, a white oval drawable and a transparent color once. Press grows the dot from
 * that fraction back to full size and clears the background. The release paths shrink the dot, put
 * the oval back and hide the ring. Each animation reads the shared duration field when it is
 * built, and optional Runnables are posted 10 ms after the dot's animation ends.
 */
package com.solbedor.Utils.Design.animation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.solbedor.R;

public class CaptureButtonAnimator {

    private Drawable ovalDrawable;
    private int transparentColor;

    private float buttonSize;
    private float scaleRatio;
    /**
     * Milliseconds handed to every animation built afterwards; setInstant switches it between 0
     * and 200.
     */
    private int duration = 200;

    public CaptureButtonAnimator(Context context) {
        loadResources(context);
    }

    public void pulse(View outerRing) {
        ScaleAnimation scaleAnimation = ScaleAnimationFactory.createScaleAnimation(4,
                0, 0, duration);
        outerRing.setVisibility(View.VISIBLE);
        outerRing.startAnimation(scaleAnimation);
    }

    public void press(View captureButton, View redDot, View outerRing, Runnable onPressed) {
        animatePress(captureButton, redDot, outerRing, onPressed);
    }

    private void animatePress(final View captureButton, final View redDot, final View outerRing, Runnable onPressed) {
        // The cast needs the dot to sit in a RelativeLayout. Sizing the dot to the full button
        // first lets the scale start at scaleRatio, so it appears at the collapsed size and grows
        // to the full button; with a 72 px button and a 24 px collapsed dot it runs from 0.33 to
        // 1.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) redDot.getLayoutParams();
        params.width = (int) buttonSize;
        params.height = (int) buttonSize;
        redDot.setLayoutParams(params);
        ScaleAnimation scaleAnimation = createScaleAnimation(scaleRatio, 1f, scaleRatio, 1f);
        scaleAnimation.setAnimationListener(createFinishListener(captureButton, outerRing, onPressed));
        redDot.startAnimation(scaleAnimation);
    }

    private Animation.AnimationListener createFinishListener(View captureButton, View outerRing, Runnable onPressed) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The outer ring is made visible and faded in as the dot starts to grow.
                showButton(outerRing);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The background is replaced by the transparent color only once the dot has
                // finished growing.
                captureButton.setBackgroundColor(transparentColor);
                if(onPressed != null) {
                    // new Handler() binds to the calling thread's Looper, and the 10 ms delay runs
                    // the callback after this listener has returned rather than inside it.
                    new Handler().postDelayed(onPressed, 10);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    public void pressAndFlash(View captureButton, View redDot, View outerRing, View whiteDot, Runnable onPressed) {
        animateRelease(captureButton, redDot, outerRing, whiteDot, onPressed);
        flash(outerRing);
    }

    public void pressQuick(View captureButton, View recordingDot, View redDot, View whiteDot) {
        // Both animations are built while duration is 0, so they finish at once; restoring 200 ms
        // afterwards does not affect them, because the duration is read at construction. The
        // arguments shift slots: recordingDot is the view that shrinks, redDot takes the outer
        // ring's place and is hidden when the release ends, and the null callback makes the
        // release hide the white dot.
        setInstant(true);
        animateRelease(captureButton, recordingDot, redDot, whiteDot, null);
        if(redDot.getVisibility() == View.VISIBLE)
            flash(redDot);
        setInstant(false);
    }

    private void animateRelease(final View captureButton, View redDot, final View outerRing, final View whiteDot, final Runnable onPressed) {
        // This is the reverse of animatePress, from 1 to scaleRatio. Fill-after keeps the dot at
        // the collapsed size after the animation ends.
        ScaleAnimation scaleAnimation = createScaleAnimation(1f, scaleRatio, 1f, scaleRatio);
        scaleAnimation.setAnimationListener(createRevertListener(captureButton, outerRing, whiteDot, onPressed));
        redDot.startAnimation(scaleAnimation);
    }

    private Animation.AnimationListener createRevertListener(final View captureButton, final View outerRing, final View whiteDot, final Runnable onPressed) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Below API 16 only the older setBackgroundDrawable call is available.
                if(Build.VERSION.SDK_INT < 16) {
                    captureButton.setBackgroundDrawable(ovalDrawable);
                } else {
                    captureButton.setBackground(ovalDrawable);
                }

                // The callback also picks the white dot's fate: with one it fades in, and without
                // one it is hidden at once with alpha 0, so a later showButton starts from
                // transparent.
                if(onPressed != null) {
                    showButton(whiteDot);
                } else {
                    whiteDot.setAlpha(0f);
                    whiteDot.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                outerRing.setVisibility(View.INVISIBLE);
                if(onPressed != null) {
                    new Handler().postDelayed(onPressed, 10);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    public void showButton(View whiteDot) {
        whiteDot.setVisibility(View.VISIBLE);
        if(Build.VERSION.SDK_INT < 21) {
            whiteDot.setAlpha(1f);
        } else {
            // Below API 21 the alpha is set directly. Otherwise it fades over 200 ms, and
            // setListener(null) clears any listener left on the view's reused
            // ViewPropertyAnimator.
            whiteDot.animate().alpha(1f).setDuration(200).setListener(null);
        }
    }

    private void flash(View outerRing) {
        outerRing.startAnimation(ScaleAnimationFactory.createScaleAnimation(5, 0, 0, duration));
    }

    private void loadResources(Context context) {
        float darkSize = context.getResources().getDimension(R.dimen.video_recording_red_dot_collapsed_size);
        buttonSize = context.getResources().getDimension(R.dimen.capture_button_size);
        ovalDrawable = ContextCompat.getDrawable(context, R.drawable.oval_shape_white);
        transparentColor = ContextCompat.getColor(context, R.color.transparent);

        // Both dimensions come back in pixels, so the ratio stays the same across densities. For
        // example, 24 / 72 gives 0.33.
        scaleRatio = (darkSize / buttonSize);
    }

    private ScaleAnimation createScaleAnimation(float fromX, float toX, float fromY, float toY) {
        // The pivot is the view's centre (0.5 relative to itself), so the dot shrinks and grows in
        // place, and fill-after keeps the end scale applied after the animation finishes.
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY, ScaleAnimation.RELATIVE_TO_SELF,
                .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(duration);
        return scaleAnimation;
    }

    public void setInstant(boolean instant) {
        duration = instant ? 0 : 200;
    }
}
