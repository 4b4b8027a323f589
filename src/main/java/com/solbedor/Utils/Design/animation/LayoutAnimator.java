/*
 * Positions a set of views around the on-screen rectangle of a content view, then brings them in
 * with scale animations and fades. The constructor first records the content view's size and
 * position, less a top offset, into bounds, and a target size from the screen, both chosen by
 * mode. In the same pass it sets RelativeLayout sizes and margins on the views and starts their
 * animations. initialize must run before layoutViews, because every positioning and scale step
 * reads bounds and targetSize. Mode 2 has its own branch in each step, and all other modes share
 * the default branches. The callback hears onScaleStart when the top view's scale begins, and
 * onScaleEnd once the view revealed after it has faded in.
 */
package com.solbedor.Utils.Design.animation;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.solbedor.R;
import com.solbedor.Utils.ScreenUtils;

public class LayoutAnimator {

    /**
     * Called without a null check, so it must be non-null whenever a view is revealed after
     * scaling.
     */
    private AnimationCallback callback;
    /**
     * Chooses the target height and offset in initialize and the branch in every layout and scale
     * step; only 1, 2 and 3 set a target size.
     */
    private int mode;

    private Bounds bounds;

    /**
     * Index 0 is paired with widths and index 1 with heights in the later steps; it stays {0, 0}
     * for modes other than 1 to 3.
     */
    private int[] targetSize;

    public interface AnimationCallback {
        void onScaleStart();
        void onScaleEnd();
    }

    /**
     * The content rectangle in pixels, plus the margin that the layout steps use to inset it on
     * each side.
     */
    private class Bounds {
        private int height;
        private int width;
        private int x;
        private int y;
        private int margin;

        private Bounds(int height, int width, int x, int y, int margin) {
            this.height = height;
            this.width = width;
            this.x = x;
            this.y = y;
            this.margin = margin;
        }
    }

    /**
     * The content view must already be laid out, because getHeight and getWidth report 0 before
     * layout. Every positioned view must carry RelativeLayout.LayoutParams.
     */
    public LayoutAnimator(Context context, AnimationCallback callback, int mode, View mContentView, int margin,
                          View top, View bottom, View leftView, View rightView,
                          View inline1, View inline2, View inlineV1, View inlineV2,
                          View scaledView, View faded) {
        this.callback = callback;
        this.mode = mode;
        initialize(context, mContentView, margin);
        layoutViews(top, bottom, leftView, rightView, inline1, inline2, inlineV1, inlineV2, scaledView, faded);
    }

    private void initialize(Context context, View mContentView, int margin) {
        // The offset starts as the status bar height and is later subtracted from the vertical
        // screen position.
        int statusBarHeight = ScreenUtils.getStatusBarHeight(context);

        int[] screenSize = ScreenUtils.getScreenSize(context);
        this.targetSize = new int[2];

        switch(mode) {
            case 1:
                targetSize[0] = screenSize[0];
                targetSize[1] = screenSize[1] - statusBarHeight;
                break;
            case 2:
                targetSize[0] = screenSize[0];
                targetSize[1] = screenSize[1] - statusBarHeight;
                break;
            case 3:
                // The action bar is added to the top offset and taken off the available height twice.
                float actionBarHeight;
                if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    actionBarHeight = context.getResources().getDimension(R.dimen.action_bar_horizontal_height);
                } else {
                    actionBarHeight = context.getResources().getDimension(R.dimen.action_bar_vertical_height);
                }
                // The compound assignment narrows the float sum back to int by truncating. For
                // example, a status bar of 63 and an action bar of 112.5 give 175, and a screen
                // height of 1920 leaves 1920 - 175 - 112 = 1633.
                statusBarHeight += actionBarHeight;
                targetSize[0] = screenSize[0];
                targetSize[1] = screenSize[1] - statusBarHeight - (int)actionBarHeight;
                break;
            default:
                // No offset is applied, and targetSize keeps its zeros.
                statusBarHeight = 0;
                break;
        }

        this.bounds = measureBounds(mContentView, margin, statusBarHeight);
    }

    private Bounds measureBounds(View mContentView, int margin, int statusBarHeight) {
        int height = mContentView.getHeight();
        int width = mContentView.getWidth();
        int[] location = new int[2];
        // location[0] is the horizontal and location[1] the vertical screen position. The first
        // becomes Bounds.x, and the second, less the offset, becomes Bounds.y; for example, a view
        // at (0, 300) with a 63 px offset gets y = 237.
        mContentView.getLocationOnScreen(location);
        int top = location[0];
        int left = location[1] - statusBarHeight;
        return new Bounds(height, width, top, left, margin);
    }

    private void layoutViews(View top, View bottom, View leftView, View rightView, View inline1, View inline2,
                            View inlineV1, View inlineV2, View scaledView, View faded) {
        layoutGroup(top, bottom, leftView, rightView, inline1, inline2, inlineV1, inlineV2, scaledView);
        animateViews(top, bottom, leftView, rightView, inline1, inline2, inlineV1, inlineV2, scaledView, faded);
    }

    private void layoutGroup(View top, View bottom, View leftView, View rightView, View inline1, View inline2,
                             View inlineV1, View inlineV2, View scaledView) {
        positionTopViews(top, inline1);
        positionBottomViews(bottom, inline2);
        positionSideViews(leftView, inlineV1);
        positionMiddleViews(rightView, inlineV2);
        resizeView(scaledView);
    }

    private void positionSideViews(View view1, View view2) {
        // Mode 2 gives both views the inset width and a left margin. Other modes set only the top
        // margin and pass width 0, which applyLayout treats as leaving the width unchanged.
        int top = bounds.y + bounds.margin;
        switch(mode) {
            case 2:
                int width = bounds.width - (bounds.margin * 2);
                int left = bounds.x + bounds.margin;
                applyLayout(view1, width, top, left, 0, 0, 0);
                applyLayout(view2, width, top, left, 0, 0, 0);
                break;
            default:
                applyLayout(view1, 0, top, 0, 0, 0, 0);
                applyLayout(view2, 0, top, 0, 0, 0, 0);
                break;
        }
    }

    private void positionTopViews(View view1, View view2) {
        int left = bounds.x + bounds.margin;
        switch(mode) {
            case 2:
                applyLayout(view1, left, 0, 0, 0, 0, 0);
                applyLayout(view2, left, 0, 0, 0, 0, 0);
                break;
            default:
                int height = bounds.height - (bounds.margin * 2);
                int top = bounds.y + bounds.margin;
                applyLayout(view1, left, height, 0, top, 0, 0);
                applyLayout(view2, left, height, 0, top, 0, 0);
                break;
        }
    }

    private void positionBottomViews(View view1, View view2) {
        int left = bounds.x + bounds.margin;
        int right = bounds.x + bounds.width - bounds.margin;
        switch(mode) {
            case 2:
                applyLayout(view1, left, 0, right, 0, 0, 0);
                applyLayout(view2, left, 0, right, 0, 0, 0);
                break;
            default:
                int height = bounds.height - (bounds.margin * 2);
                int top = bounds.y + bounds.margin;
                applyLayout(view1, left, height, right, top, 0, 0);
                applyLayout(view2, left, height, right, top, 0, 0);
                break;
        }
    }

    private void positionMiddleViews(View view1, View view2) {
        // The band runs from the content's bottom edge, pulled up by the margin, down to
        // targetSize[1]. For example, y 237, height 1000, margin 16 and target 1633 give top 1221
        // and height 412, ending exactly at 1633.
        int height = targetSize[1] - (bounds.y + bounds.height) + bounds.margin;
        int top = bounds.y + bounds.height - bounds.margin;
        switch (mode) {
            case 2:
                int width = bounds.width - (bounds.margin * 2);
                int left = bounds.x + bounds.margin;
                applyLayout(view1, width, height, left, top, 0, 0);
                applyLayout(view2, width, height, left, top, 0, 0);
                break;
            default:
                applyLayout(view1, 0, height, 0, top, 0, 0);
                applyLayout(view2, 0, height, 0, top, 0, 0);
                break;
        }
    }

    // Sizes that are not positive leave the current value untouched.
    private void applyLayout(View view1, int width, int height, int left, int top, int right, int bottom) {
        // Margins are always overwritten, zeros included, even when width and height are left
        // alone.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view1.getLayoutParams();
        if(width > 0)
            params.width = width;
        if(height > 0)
            params.height = height;
        params.setMargins(left, top, right, bottom);
        view1.setLayoutParams(params);
    }

    private void animateViews(View top, View bottom, View leftView, View rightView, View inline1, View inline2,
                              View inlineV1, View inlineV2, View scaledView, View faded) {
        // The constructor's faded view reaches scaleIn as the view revealed after the top
        // animation. The resized scaledView goes to fadeViews and fades in at once.
        scaleGroup(top, bottom, leftView, rightView, faded);
        fadeViews(inline1, inline2, inlineV1, inlineV2, scaledView);
    }

    private void scaleGroup(View top, View bottom, View leftView, View rightView, View scaledView) {
        scaleIn(top, bottom, scaledView);
        scaleViews(leftView, rightView);
    }

    private void scaleIn(View top, View bottom, View scaledView) {
        switch(mode) {
            case 2:
                // The end scale is the inset content height over the target height. For example,
                // (1000 - 32) / 1633 ≈ 0.59, so the top and bottom views animate from 0 to that
                // fraction.
                float scaleRatio = ((float)(bounds.height - (bounds.margin * 2))) / this.targetSize[1];
                startScaleAnimation(top, scaledView, 12, 0.0f, scaleRatio);
                startScale(bottom, 13, 0f, scaleRatio);
                break;
            default:
                startScaleAnimation(top, scaledView, 6, 0.0f, 0.0f);
                startScale(bottom, 8, 0.0f, 0.0f);
                break;
        }
    }

    private void scaleViews(View top, View bottom) {
        switch (mode) {
            case 2:
                startScale(top, 2, 0.0f, 1.0f);
                startScale(bottom, 0, 0.0f, 1.0f);
                break;
            default:
                // The inset width over targetSize[0] is the starting scale and 0 the end. For
                // example, (1080 - 32) / 1080 ≈ 0.97.
                float scaleRatio = ((float)(bounds.width - (bounds.margin * 2))) / targetSize[0];
                startScale(top, 10, scaleRatio, 0.0f);
                startScale(bottom, 11, scaleRatio, 0.0f);
                break;
        }
    }

    private void fadeViews(View inline1, View inline2, View inlineV1, View inlineV2, View faded) {
        // Only the view passed last is animated, with fade mode 0, to full alpha.
        fadeView(faded, 0);
    }

    private void startScaleAnimation(View top, View scaledView, int type, float scaleFrom, float scaleTo) {
        ScaleAnimation scaleAnimation = ScaleAnimationFactory.createScaleAnimation(type, scaleFrom, scaleTo, 400);
        // Only the top view gets a listener, so each pass fires the callbacks once even though the
        // bottom view scales alongside it.
        if(scaledView != null)
            scaleAnimation.setAnimationListener(createShowListener(scaledView));
        top.setVisibility(View.VISIBLE);
        top.startAnimation(scaleAnimation);
    }

    private void startScale(View top, int type, float scaleFrom, float scaleTo) {
        ScaleAnimation scaleAnimation = ScaleAnimationFactory.createScaleAnimation(type,
                scaleFrom, scaleTo, 400);
        top.setVisibility(View.VISIBLE);
        top.startAnimation(scaleAnimation);
    }

    private void resizeView(View view) {
        int width = bounds.width - (bounds.margin * 2);
        int height = bounds.height - (bounds.margin * 2);

        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) view.getLayoutParams());
        layoutParams.height = bounds.height - (bounds.margin * 2);
        layoutParams.width = bounds.width - (bounds.margin * 2);

        switch(mode) {
            case 2:
                // Mode 2 places the view with a left margin, and other modes with a top margin;
                // width and height are the content size inset by the margin on both sides.
                applyLayout(view, width, height, bounds.x + bounds.margin, 0, 0, 0);
                break;
            default:
                applyLayout(view, width, height, 0, bounds.y + bounds.margin, 0, 0);
                break;
        }
    }

    private void fadeView(View left, int mode) {
        left.setVisibility(View.VISIBLE);
        // This mode is the parameter, not the field: 0 fades in and any other value fades out,
        // both over 380 ms. setListener(null) drops a listener left on the view's
        // ViewPropertyAnimator, such as the one showWithCallback installs.
        if(mode == 0) {
            left.animate().alpha(1f).setDuration(380)
                    .setListener(null);
        } else {
            left.animate().alpha(0f).setDuration(380)
                    .setListener(null);
        }
    }

    private android.view.animation.Animation.AnimationListener createShowListener(View view) {
        return new ScaleAnimation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                showWithCallback(view);
            }

            public void onAnimationStart(Animation animation) {
                // Fires as the top view's scale begins; the matching onScaleEnd comes later from
                // showWithCallback.
                callback.onScaleStart();
            }

            public void onAnimationRepeat(Animation animation) {}
        };
    }

    private void showWithCallback(View scaledView) {
        scaledView.setVisibility(View.VISIBLE);
        // onScaleEnd fires only after this 250 ms fade to full alpha ends, which is after the
        // scale animation's own end.
        scaledView.animate().alpha(1f).setDuration(250).setListener(new ScaleAnimationFactory.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                callback.onScaleEnd();
            }
        });
    }
}
