/*
 * Rotates a main view, plus optional companion views, to a target angle with a short animation,
 * then reports the requested index to the subclass. rotateTo records the index and calls the
 * subclass's doRotation, ignoring calls while an animation runs. prepareRotation builds one
 * rotation per view and a fresh AnimatorSet that reports to this object, and startAnimations plays
 * those rotations together.
 */
package com.solbedor.Utils.Base;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.solbedor.Utils.Design.animation.util.AnimatorUtils;

import java.util.ArrayList;

public abstract class RotationAnimator implements Animator.AnimatorListener {

    private View view;
    private ArrayList<Animator> animations;
    private AnimatorSet animatorSet;
    /**
     * Index from the latest accepted rotateTo. It is passed to onRotationFinished when the set
     * ends.
     */
    private int pendingIndex;
    private boolean running;

    public RotationAnimator(View view) {
        this.view = view;
    }


    public abstract void onRotationFinished(int newPosition);

    public void prepareRotation(int onOrientation, View[] views) {
        animations = new ArrayList<>();
        float fromValue = view.getRotation();
        float toValue = onOrientation;
        // rotate the short way round instead of almost a full turn
        if (Math.abs(fromValue - toValue) > 181) {
            // For example, 270 to 0 starts from -90 and turns 90 degrees, and -90 to 180 starts
            // from 270 and turns 90 degrees the other way.
            if (fromValue > 0) {
                fromValue -= 360;
            } else {
                fromValue += 360;
            }
        }

        animations.add(AnimatorUtils.rotateWithDuration(view, fromValue, toValue, 250));
        // The final angle is set at once, and the animator then runs from the adjusted start.
        view.setRotation(toValue);
        if (views != null) {
            // Companion views use the main view's start and end angles, not their own current
            // rotation.
            for (View view : views) {
                animations.add(AnimatorUtils.rotateWithDuration(view, fromValue, toValue, 250));
                view.setRotation(toValue);
            }
        }

        animatorSet = new AnimatorSet();
        animatorSet.addListener(this);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        running = false;
        onRotationFinished(pendingIndex);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {
        running = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    public void startAnimations() {
        // Must follow prepareRotation, which creates both the set and the list of animations.
        animatorSet.playTogether(animations);
        animatorSet.start();
    }


    public abstract void doRotation(int index);

    public void rotateTo(int index) {
        if (running) {
            return;
        }
        try {
            pendingIndex = index;
            doRotation(index);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
}
