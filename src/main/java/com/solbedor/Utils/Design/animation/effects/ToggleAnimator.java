/*
 * Runs one animation to open or close a panel: the list and label fade, the arrow rotates, and the
 * panel translates vertically between the offset and 0. Expanding slides first and then fades the
 * contents in. Collapsing fades the contents out first and then slides. The toggle callback wraps
 * the whole sequence, the slide callback wraps only the slide, and both are told the direction.
 */
package com.solbedor.Utils.Design.animation.effects;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Collapses or expands a list panel: the list and label fade, the arrow turns and the panel slides
 * by the given offset. Both callbacks get true while expanding.
 */
public class ToggleAnimator {

    /**
     * Milliseconds. Set on the outer set, it applies to each child, so the fade and the slide each
     * take 300 ms and a full toggle lasts 600 ms.
     */
    private static final int DURATION = 300;

    private final ToggleCallback toggleCallback;
    private final SlideCallback slideCallback;

    public ToggleAnimator(ToggleCallback toggleCallback, SlideCallback slideCallback) {
        this.toggleCallback = toggleCallback;
        this.slideCallback = slideCallback;
    }

    public void collapse(View list, ImageView arrow, View panel, int offset, TextView label) {
        animate(false, list, arrow, panel, offset, label);
    }

    public void expand(View list, ImageView arrow, View panel, int offset, TextView label) {
        animate(true, list, arrow, panel, offset, label);
    }

    private void animate(boolean expand, View list, ImageView arrow, View panel, int offset, TextView label) {
        // Fires synchronously, before any animator is built or started.
        toggleCallback.onToggleStart(expand);
        AnimatorSet fade = new AnimatorSet();
        // Only end values are given, so alpha and rotation start from the views' current state.
        // The arrow ends at 0 degrees when open and at 180 when closed.
        fade.playTogether(ObjectAnimator.ofFloat(list, View.ALPHA, expand ? 1f : 0f),
                ObjectAnimator.ofFloat(label, View.ALPHA, expand ? 1f : 0f),
                ObjectAnimator.ofFloat(arrow, View.ROTATION, expand ? 0f : 180f));
        // The slide has both ends fixed. Expanding moves the panel from offset to 0, and
        // collapsing moves it from 0 to offset. For example, offset 400 leaves a collapsed panel
        // 400 px lower.
        ObjectAnimator slide = ObjectAnimator.ofFloat(panel, View.TRANSLATION_Y, expand ? offset : 0f, expand ? 0f : offset);
        slide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                slideCallback.onSlideStart(expand);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                slideCallback.onSlideEnd(expand);
            }
        });
        AnimatorSet set = new AnimatorSet();
        // The order of the two steps depends on the direction, so the contents are only visible
        // while the panel is in its open position.
        if (expand) {
            set.playSequentially(slide, fade);
        } else {
            set.playSequentially(fade, slide);
        }
        set.setDuration(DURATION);
        // onAnimationEnd is also delivered when the set is cancelled, so onToggleEnd still pairs
        // with onToggleStart in that case.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                toggleCallback.onToggleEnd(expand);
            }
        });
        set.start();
    }

    public interface ToggleCallback {
        void onToggleStart(boolean expand);

        void onToggleEnd(boolean expand);
    }

    public interface SlideCallback {
        void onSlideStart(boolean expand);

        void onSlideEnd(boolean expand);
    }
}
