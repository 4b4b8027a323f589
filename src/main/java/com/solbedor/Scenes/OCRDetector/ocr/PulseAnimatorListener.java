/*
 * Turns a linear 0-to-1 animation into a smooth pulse that rises from 0 to the given peak and
 * falls back to 0, handing each step to onPulseValue as an int.
 */
package com.solbedor.Scenes.OCRDetector.ocr;

import android.animation.ValueAnimator;

public abstract class PulseAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    private final int duration;

    public PulseAnimatorListener(int duration) {
        this.duration = duration;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast relies on a float animator such as the one from createAnimator.
        double translation = (float) animation.getAnimatedValue() * 2.0f;
        // Maps 0..2 onto (1 - cos(pi*t)) / 2. Animated value 0.25 gives t 0.5 and 0.5 of the peak;
        // 0.5 gives t 1 and the full peak; 1.0 gives t 2 and 0 again.
        double mScale = (1 + (-Math.cos(Math.PI * translation))) / 2;

        onPulseValue((int) (mScale * this.duration));
    }

    public static ValueAnimator createAnimator() {
        return ValueAnimator.ofFloat(0.0f, 1.0f);
    }

    public abstract void onPulseValue(int value);
}
