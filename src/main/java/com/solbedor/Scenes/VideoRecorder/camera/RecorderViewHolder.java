package com.solbedor.Scenes.VideoRecorder.camera;

import android.view.View;

import com.solbedor.Utils.Base.RotationAnimator;
import com.solbedor.Utils.Base.StateCallback;

/**
 * Rotates the recorder's controls: a rotation request is passed on as a state update, and the
 * finished rotation reports the orientation last set through onValueReset.
 */
public class RecorderViewHolder extends RotationAnimator {
    private final StateCallback callback;
    private int state;

    public RecorderViewHolder(View view, StateCallback callback) {
        super(view);
        this.callback = callback;
    }

    public void onValueReset(int state) {
        this.state = state;
    }

    @Override
    public void doRotation(int index) {
        callback.onStateUpdate(index);
    }

    @Override
    public void onRotationFinished(int newPosition) {
        callback.onStateStart(state);
    }
}
