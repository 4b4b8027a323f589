/*
 * Holds a form row's required/valid status icon and its collapsible info text, and builds the
 * animations that expand and collapse that text. setRequired stores the required flag that
 * refreshRequiredSign and showValidSign later read to pick the icon and its visibility. showInfo
 * and hideInfo return an AnimatorSet paired with a height but do not start it, so the caller must
 * start it; both return null when the info text is empty. The expanded height is measured once and
 * cached in the info view's tag.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbedor.R;

public class FormViewHolder {
    /**
     * Bound to R.id.requiredSign by the binding class, which leaves it null when the layout has no
     * such view.
     */
    public ImageView requiredSign;
    public TextView infoView;
    private boolean required;

    public FormViewHolder(View view){
        ButterKnife.bind(this, view);
    }

    /**
     * Required fields show the red error icon; optional ones are hidden with INVISIBLE, which
     * keeps their space in the row.
     */
    public void refreshRequiredSign() {
        if (required) {
            requiredSign.setImageResource(R.drawable.ic_error_red_24dp);
        }else{
            requiredSign.setVisibility(View.INVISIBLE);
        }
    }

    public void showValidSign(){
        requiredSign.setImageResource(R.drawable.ic_check_circle_green_24dp);
        // Required fields are already visible from setRequired, so only optional ones need to be
        // made visible to show the check.
        if(!required){
            requiredSign.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets visibility only; the icon image itself is chosen later by refreshRequiredSign or
     * showValidSign.
     */
    public void setRequired(boolean required) {
        if (required) {
            requiredSign.setVisibility(View.VISIBLE);
        }else{
            requiredSign.setVisibility(View.INVISIBLE);
        }
        this.required = required;
    }

    public AnimationResult showInfo() {
        if(infoView.getText() == null || infoView.getText().length() == 0){
            return null;
        }

        infoView.setVisibility(View.VISIBLE);

        if (infoView.getTag() == null) {
            // Measure the full height of the text at the parent's width and cache it in the tag
            infoView.measure(
                    //Width: exactly the parent's width
                    View.MeasureSpec.makeMeasureSpec(((View) infoView.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                    //Height: Use full height available
                    View.MeasureSpec.makeMeasureSpec(Short.MAX_VALUE, View.MeasureSpec.AT_MOST));

            // Later calls reuse this value, so the height reflects the text and parent width at
            // the first call.
            infoView.setTag(infoView.getMeasuredHeight());
        }

        // The tag holds an Integer, which the cast unboxes.
        int expandedHeight = (int)infoView.getTag();

        final ValueAnimator slideAnimator = ValueAnimator
                .ofInt(0, expandedHeight);

        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int animProgress = (Integer) animation.getAnimatedValue();
                setViewHeight(infoView, animProgress);
            }
        });

        slideAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Alpha is zeroed as the slide starts so the text stays invisible while the row
                // grows; the fade-in then reveals it.
                infoView.setAlpha(0f);
                infoView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) { }

            @Override
            public void onAnimationCancel(Animator animation) { }
        });

        slideAnimator.setDuration(175);

        AnimatorSet set = new AnimatorSet();
        // Slide then fade, each 175 ms, so the whole reveal takes 350 ms.
        set.playSequentially(slideAnimator, createFadeInAnimator());

        return new AnimationResult(set, expandedHeight);
    }

    public AnimationResult hideInfo() {
        if(infoView.getText() == null || infoView.getText().length() == 0){
            return null;
        }

        // Starts from the current laid-out height rather than the cached tag, so the collapse
        // begins at whatever height the view has now.
        int originalHeight = infoView.getHeight();
        // Animate the layout height.

        ValueAnimator slideAnimator = ValueAnimator
                .ofInt(originalHeight, 0);

        slideAnimator.addUpdateListener(animation -> {
            int animProgress = (Integer) animation.getAnimatedValue();
            setViewHeight(infoView, animProgress);
        });

        slideAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) { }
            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE at the end removes the zero-height view from layout altogether.
                infoView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });

        // Set the duration of the animation.
        slideAnimator.setDuration(175);

        AnimatorSet set = new AnimatorSet();
        // Reverse order of showInfo: the text fades out first, then the row shrinks, 350 ms in
        // all.
        set.playSequentially(createFadeOutAnimator(), slideAnimator);

        return new AnimationResult(set, originalHeight);
    }

    /**
     * Writing the height into the layout params and setting them back makes the view lay out at
     * the new height on each animation frame.
     */
    private void setViewHeight(View view, int height){
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    private Animator createFadeInAnimator() {
        final ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                infoView.setAlpha(progress);
            }
        });
        fadeInAnimator.setDuration(175);
        return fadeInAnimator;
    }

    private Animator createFadeOutAnimator() {
        final ValueAnimator fadeOutAnimation = ValueAnimator.ofFloat(1f, 0f);
        fadeOutAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                infoView.setAlpha(progress);
            }
        });
        fadeOutAnimation.setDuration(175);
        return fadeOutAnimation;
    }

    /**
     * Pairs an unstarted animator with the height in pixels it expands to or collapses from.
     */
    public static class AnimationResult {
        private final Animator animator;
        private final Integer height;

        public AnimationResult(Animator animator, Integer height) {
            this.animator = animator;
            this.height = height;
        }

        public Animator getAnimator() {
            return this.animator;
        }

        public Integer getHeight() {
            return height;
        }
    }
}
