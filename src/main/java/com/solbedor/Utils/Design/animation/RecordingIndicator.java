/*
 * Static helpers that switch a round indicator between a grey and a red state and hide a second
 * indicator. Each show or hide first hides the second view. Below Lollipop it then swaps the
 * drawable at once and runs onFinish immediately; otherwise it tints the view from one color to
 * the other over 250 ms and runs onFinish when that animation ends. A separate helper swaps a
 * microphone button's icon and fades it to full alpha.
 */
package com.solbedor.Utils.Design.animation;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.solbedor.R;

public class RecordingIndicator {

    public static void showRecording(Context mContext, final ImageView recordingIndicator, ImageView voIndicator, Runnable onFinish) {
        hideIndicator(voIndicator);
        animateIndicator(mContext, recordingIndicator, true, onFinish);
    }

    public static void hideRecording(Context mContext, final ImageView recordingIndicator, ImageView voIndicator, Runnable onFinish) {
        hideIndicator(voIndicator);
        animateIndicator(mContext, recordingIndicator, false, onFinish);
    }

    private static void applyIndicatorDrawable(Context mContext, ImageView recordingIndicator, boolean showRecording, Runnable onFinish) {
        // There is no animation on this path, so onFinish runs synchronously, before showRecording
        // or hideRecording returns.
        recordingIndicator.setImageDrawable(showRecording ? ContextCompat.getDrawable(mContext, R.drawable.oval_shape_red) : ContextCompat.getDrawable(mContext, R.drawable.oval_shape_grey));

        if(onFinish != null)
            onFinish.run();
    }

    private static void animateIndicator(Context mContext, final ImageView recordingIndicator, boolean mode, final Runnable onFinish) {
        if (isPreLollipop()) {
            applyIndicatorDrawable(mContext, recordingIndicator, mode, onFinish);
        } else {
            animateColor(mContext, recordingIndicator, mode, onFinish);
        }
    }

    private static void animateColor(Context mContext, final ImageView recordingIndicator, boolean mode, final Runnable endAction) {
        int from, to;
        // true tints from grey to red, and false from red to grey.
        if(mode) {
            from = ContextCompat.getColor(mContext, R.color.materialGray);
            to = ContextCompat.getColor(mContext, R.color.materialRed);
        } else {
            from = ContextCompat.getColor(mContext, R.color.materialRed);
            to = ContextCompat.getColor(mContext, R.color.materialGray);
        }
        // ArgbEvaluator interpolates each colour channel, alpha included. Each frame's colour is
        // set as a colour filter, so the existing drawable is tinted rather than replaced.
        ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                recordingIndicator.setColorFilter((Integer) valueAnimator.getAnimatedValue());
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also calls onAnimationEnd after a cancel, so endAction runs
                // whether the tint completes or is cancelled.
                if(endAction != null)
                    endAction.run();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.setDuration(250);
        anim.setStartDelay(0);
        anim.start();
    }

    private static void hideView(ImageView backView) {
        // The view is hidden immediately by both alpha 0 and INVISIBLE. The Lollipop path in
        // hideIndicator fades only the alpha and leaves visibility as it was.
        backView.setAlpha(0);
        backView.setVisibility(View.INVISIBLE);
    }

    public static void hideIndicator(ImageView voIndicator) {
        if (isPreLollipop()) {
            hideView(voIndicator);
        } else {
            fadeOut(voIndicator);
        }
    }

    public static void setMicrophoneIcon(Context mContext, ImageView micBtn, boolean micEnabled) {
        // The flag picks the opposite-looking icon: true shows ic_microphone_off_white_48dp. Alpha
        // is then animated to 1 over 250 ms, so a button previously faded out reappears.
        micBtn.setImageDrawable(ContextCompat.getDrawable(mContext, micEnabled ? R.drawable.ic_microphone_off_white_48dp : R.drawable.ic_microphone_white_48dp));
        micBtn.animate().alpha(1f).setDuration(250);
    }

    private static boolean isPreLollipop() {
        // Lollipop is API 21, so API 21 and above take the animated paths.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    private static void fadeOut(ImageView voIndicator) {
        // Only alpha changes; the view keeps its visibility and still takes part in layout.
        voIndicator.animate().alpha(0f).setDuration(250);
    }
}
