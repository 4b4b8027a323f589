/*
 * Drives two collapsing panels around a list from scroll events. onScrolled records the scroll
 * geometry and, for each edge that is not at rest, starts a scale animation that grows a panel
 * from its opener size; onScrollSettled runs the matching shrink animations. The geometry lives in
 * shared fields that updateOffsets overwrites on each onScrolled and that the layout methods then
 * adjust, so onScrolled must come before onScrollSettled. Animation listeners fade the overlays
 * and the list and swap the list selector. They end in finishHide or resetPanel, which notify the
 * ListPanelCallback; resetPanel also clears the edge flags.
 */
package com.solbedor.Utils.Design.animation;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solbedor.R;
import com.solbedor.Utils.ScreenUtils;

/*
 * Animates the panels above and below a list while it is scrolled, and reports the
 * state changes to a ListPanelCallback.
 */
public class ListPanelAnimator {
    /**
     * Dereferenced without a null check from animation listeners.
     */
    private ListPanelCallback callback;

    /**
     * availableHeight is the screen height minus the status bar and toolbar, fixed at
     * construction; contentHeight and panelHeight are recomputed by each updateOffsets.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private int availableHeight, contentHeight, panelHeight;
    private int topOffset, marginTop;
    /**
     * reachedTop is set when panelTrigger was 0 or less, and reachedBottom when footerTrigger was
     * at least availableHeight; onScrollSettled animates only the edges whose flag is false.
     */
    private boolean reachedTop, reachedBottom;
    /**
     * Top of the list's first child while it is position 0, negative when that child is partly
     * scrolled off; 1 means nothing has been captured, so the "< 0" corrections are skipped.
     */
    private int firstVisibleTop = 1;
    /**
     * Collapsed panel size in pixels; serves as the minimum panel height and as the divisor of the
     * scale ratios.
     */
    private float openingViewSize;

    public interface ListPanelCallback {
        void onPanelReset();
        void onPanelHiding();
        void onPanelRevealed();
        void onPanelHidden();
    }

    public ListPanelAnimator(Context context, ListPanelCallback callback) {
        this.callback = callback;
        initDimensions(context);
    }

    private void initDimensions(Context context) {
        int statusBarHeight = ScreenUtils.getStatusBarHeight(context);
        int wHeight = ScreenUtils.getScreenSize(context)[1];
        int orientation = context.getResources().getConfiguration().orientation;
        int toolbarHeight;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbarHeight = (int) context.getResources().getDimension(R.dimen.action_bar_horizontal_height);
        } else {
            // The cast binds before the multiplication, so the dimension is truncated and then
            // doubled; for example, 56.5 px gives 112.
            toolbarHeight = (int) context.getResources().getDimension(R.dimen.action_bar_vertical_height) * 2;
        }

        // For example, a 1920 px screen with a 72 px status bar and a 224 px toolbar leaves 1624.
        availableHeight = wHeight - (statusBarHeight + toolbarHeight);
        openingViewSize = context.getResources().getDimension(R.dimen.opening_view_size);
    }

    public void onScrolled(final View item_panel, final View list_panel, final View overlay, final View opener,
                           final View list, final View opener_sub, int panelTrigger, final int footerTrigger) {
        // Must run first, because both branches below read the fields it sets.
        updateOffsets(list, panelTrigger, footerTrigger);

        if (panelTrigger > 0) {
            reachedTop = false;
            closePanel(item_panel, overlay, list, opener_sub);
        } else reachedTop = true;

        // A footer above availableHeight opens list_panel at the footer position; with
        // availableHeight 1624, a footerTrigger of 1500 reveals it, while 1700 only sets
        // reachedBottom.
        if (footerTrigger < availableHeight) {
            reachedBottom = false;
            prepareReveal(list_panel, opener, list, opener_sub);
        } else reachedBottom = true;
    }
    public void onScrollSettled(View item_panel, View list_panel, View overlay, View opener, View list, View opener_sub) {
        if (!reachedTop) openPanel(item_panel, overlay, list, opener_sub);
        if (!reachedBottom) hidePanel(list_panel, opener, list, opener_sub);
    }

    private void captureScrollTop(View list) {
        int firstVisiblePosition;
        try {
            firstVisiblePosition = ((ListView) list).getFirstVisiblePosition();
            // The offset is sampled only at the list's start and only when a top offset was
            // reported; otherwise firstVisibleTop keeps its last value. A list that is not a
            // ListView is caught and logged.
            if (firstVisiblePosition == 0 && topOffset != 0)
            {
                View v = ((ListView) list).getChildAt(0);
                firstVisibleTop = v.getTop();
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }
    private void updateOffsets(View list, int top, int availableHeight) {
        this.topOffset = top;
        // The parameter named availableHeight carries footerTrigger and shadows the field;
        // this.availableHeight on the next line is the screen-derived value.
        marginTop = availableHeight;
        contentHeight = top;
        panelHeight = this.availableHeight - availableHeight;
        // Keeps the panel at least openingViewSize tall; for example, 1624 − 1550 = 74, which is
        // below 120, so the height becomes 194.
        if (panelHeight < this.openingViewSize) panelHeight += this.openingViewSize;
        captureScrollTop(list);
    }

    private void openPanel(View item_panel, View overlay, View list, View opener_sub) {
        applyLayout(1, item_panel);
        revealBottomPanel(item_panel, overlay, list, opener_sub);
    }
    private void revealBottomPanel(final View item_panel, final View overlay, final View list, final View opener_sub) {
        ScaleAnimation scale = ScaleAnimationFactory.createScaleAnimation(1,
                0f, 0f, 350);
        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                resizeAndFade(1, 350, overlay);

                showPanel(0, 350, list, opener_sub);
                callback.onPanelHiding();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                item_panel.setVisibility(View.GONE);
                resetPanel(list, opener_sub);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        item_panel.setVisibility(View.VISIBLE);
        item_panel.startAnimation(scale);
    }
    private void applyLayout(int mode, View item_panel) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item_panel.getLayoutParams();
        if (mode == 1) {
            params.topMargin = 0;
            // The part of the first child scrolled off screen is added back; for example,
            // contentHeight 400 with firstVisibleTop −30 gives 430. The field stays changed until
            // the next updateOffsets.
            if (firstVisibleTop < 0) contentHeight -= firstVisibleTop;
            params.height = contentHeight;
        } else if (mode == 2) {
            params.height = (int) openingViewSize;
            // Puts the collapsed panel's bottom edge at topOffset; for example, topOffset 500 and
            // size 120 give a top margin of 380.
            params.topMargin = topOffset - (int) openingViewSize;
        }
        item_panel.setLayoutParams(params);
    }

    private void closePanel(View item_panel, View overlay, View list, View opener_sub) {
        applyLayout(2, item_panel);
        hideBottomPanel(item_panel, overlay, list, opener_sub);
    }
    private void hideBottomPanel(final View item_panel, final View overlay, final View list, final View opener_sub) {
        ScaleAnimation scale = ScaleAnimationFactory.createScaleAnimation(2,
                    0f, contentHeight/openingViewSize, 250);
        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                resizeAndFade(0, 250, overlay);

                showPanel(1, 250, list, opener_sub);
                callback.onPanelRevealed();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                item_panel.setVisibility(View.GONE);
                finishHide(list, opener_sub);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        item_panel.setVisibility(View.VISIBLE);
        item_panel.startAnimation(scale);
    }

    private void prepareReveal(View list_panel, View overlay, View list, View opener_sub) {
        layoutPanel(0, list_panel);
        revealTopPanel(list_panel, overlay, list, opener_sub);
    }
    private void revealTopPanel(final View list_panel, final View overlay, final View list, final View opener_sub) {
        ScaleAnimation scale = ScaleAnimationFactory.createScaleAnimation(0,
                0f, panelHeight/openingViewSize, 250);
        if (scale != null) {
            scale.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    layoutAndFade(0, 250, overlay);

                    // When the top edge is at rest, no hideBottomPanel ran for this scroll, so
                    // this listener fades the list and fires onPanelRevealed in its place.
                    if (reachedTop) {
                        showPanel(1, 250, list, opener_sub);
                        callback.onPanelRevealed();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    list_panel.setVisibility(View.GONE);
                    if (reachedTop) finishHide(list, opener_sub);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
        list_panel.setVisibility(View.VISIBLE);
        list_panel.startAnimation(scale);
    }

    private void hidePanel(View list_panel, View overlay, View list, View opener_sub) {
        layoutPanel(3, list_panel);
        hideTopPanel(list_panel, overlay, list, opener_sub);
    }
    private void hideTopPanel(final View list_panel, final View overlay, final View list, final View opener_sub) {
        ScaleAnimation scale = ScaleAnimationFactory.createScaleAnimation(3,
                0f, 0f, 350);
        scale.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    layoutAndFade(1, 350, overlay);

                    // Same rule as revealTopPanel: the list fade-in and resetPanel happen here
                    // only when reachedTop is true, because otherwise revealBottomPanel does them.
                    if (reachedTop) {
                        showPanel(0, 350, list, opener_sub);
                        callback.onPanelHiding();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    list_panel.setVisibility(View.GONE);
                    if (reachedTop) resetPanel(list, opener_sub);
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
        list_panel.setVisibility(View.VISIBLE);
        list_panel.startAnimation(scale);
    }

    private void showPanel(int phase, int durationMs, View list, View opener_sub) {
        opener_sub.setVisibility(View.VISIBLE);
        opener_sub.setAlpha(1);
        // The selector is transparent while the panels animate; finishHide and resetPanel put
        // list_item_selector back.
        try {
            ((ListView) list).setSelector(R.color.transparent);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        fadeViewQuick(phase, durationMs, list);
    }
    private void fadeViewQuick(int phase, int durationMs, final View view) {
        if (phase == 0) {
            view.setVisibility(View.VISIBLE);
            // Clearing the listener drops a pending GONE from an earlier fade-out. Both fades are
            // 20 ms shorter than the panel animation, so 250 becomes 230 and the list finishes
            // first.
            view.animate()
                    .alpha(1.0f)
                    .setDuration(durationMs-20)
                    .setListener(null);
        } else {
            view.animate()
                    .alpha(0.0f)
                    .setDuration(durationMs-20)
                    .setListener(new ScaleAnimationFactory.SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(View.GONE);
                        }
                    });
        }
    }

    private void layoutPanel(int mode, View list_panel) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) list_panel.getLayoutParams();
        if (mode == 0) {
            params.height = (int) openingViewSize;
        } else if (mode == 3) {
            // The scrolled-off part is added to both the margin and the height; for example,
            // marginTop 1500, panelHeight 194 and firstVisibleTop −20 give 1520 and 214. Both
            // fields stay changed until the next updateOffsets.
            if (firstVisibleTop < 0) {
                marginTop -= firstVisibleTop;
                panelHeight -= firstVisibleTop;
            }
            params.height = panelHeight;
        }
        params.topMargin = marginTop;
        list_panel.setLayoutParams(params);
    }
    private void layoutAndFade(int mode, int durationMs, final View view) {
        applyHeightAndMargin(view);
        fadeView(mode, durationMs, view);
    }
    private void applyHeightAndMargin(View view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.height = panelHeight;
        params.topMargin = marginTop;
        view.setLayoutParams(params);
    }
    private void resizeAndFade(int mode, int durationMs, final View view) {
        applyContentHeight(view);
        fadeView(mode, durationMs, view);
    }
    private void applyContentHeight(View view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.height = contentHeight;
        view.setLayoutParams(params);
    }
    private void fadeView(int phase, int durationMs, final View view) {
        view.setVisibility(View.VISIBLE);
        if (phase == 0) {
            view.animate()
                    .alpha(1.0f)
                    .setDuration(durationMs)
                    .setListener(null);
        } else {
            // The alpha is forced to 1 so the fade-out starts from full opacity even if an earlier
            // fade-in had not finished.
            view.setAlpha(1f);
            view.animate()
                    .alpha(0.0f)
                    .setDuration(durationMs)
                    .setListener(new ScaleAnimationFactory.SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(View.GONE);
                        }
                    });
        }
    }

    private void resetPanel(View list, final View opener_sub) {
        try {
            ((ListView) list).setSelector(R.drawable.list_item_selector);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        opener_sub.animate()
                .alpha(0.0f)
                .setDuration(230)
                .setListener(new ScaleAnimationFactory.SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        opener_sub.setVisibility(View.GONE);
                    }
                });
        // Both flags and the firstVisibleTop sentinel return to their initial values before
        // onPanelReset fires.
        reachedTop = false;
        reachedBottom = false;
        firstVisibleTop = 1;
        callback.onPanelReset();
    }

    private void finishHide(View list, View opener_sub) {
        try {
            ((ListView) list).setSelector(R.drawable.list_item_selector);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // Unlike resetPanel, this hides opener_sub at once and leaves the edge flags and
        // firstVisibleTop unchanged.
        opener_sub.setVisibility(View.GONE);
        opener_sub.setAlpha(0);
        callback.onPanelHidden();
    }
}
