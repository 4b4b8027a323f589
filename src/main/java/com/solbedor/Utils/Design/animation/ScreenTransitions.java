/*
 * Coordinates fades, the status bar colour and the options menu state when the main screen hands
 * over to another screen and back. changeScreen shows a tinted button container and its mask,
 * hides the fragment's options menu, recolours the status bar, then runs the caller's Runnable and
 * picks the activity transition. transitionAfterDelay later fades those views out, restores
 * colorPrimaryDark and the toolbar elevation, and returns the options menu. Below API 18 both
 * paths make the same changes without animation. changeScreen always casts the activity to
 * FragmentActivity and MainScreenActivity; transitionAfterDelay does so only when isGraphOpened is
 * false.
 */
package com.solbedor.Utils.Design.animation;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solbedor.R;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;

public class ScreenTransitions {

    public static void transitionAfterDelay(final Activity activity, final String fragmentTag, final boolean isGraphOpened,
                                     final boolean enabledButtonsContent, final View elevating_element,
                                     final View insetReplacement, final View buttonContainer, final View topOverlay) {
        // new Handler() binds to the calling thread's Looper, so the caller needs a thread with
        // one; the 1 ms post defers the work to a later message.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Visibility is read when the Runnable runs, so if the overlay is no longer
                // VISIBLE by then, nothing happens.
                if (topOverlay.getVisibility() == View.VISIBLE) {
                    if (isBelowApi18()) switchScreen(activity, fragmentTag, isGraphOpened, enabledButtonsContent,
                            elevating_element, insetReplacement, buttonContainer, topOverlay);
                    else fadeOutThenSwitch(activity, fragmentTag, isGraphOpened, enabledButtonsContent, elevating_element,
                            insetReplacement, buttonContainer, topOverlay);
                }
            }
        }, 1);
    }
    private static void fadeOutThenSwitch(final Activity activity, final String fragmentTag, final boolean isGraphOpened, final boolean enabledButtonsContent,
                                   final View elevating_element, final View insetReplacement, final View buttonContainer, final View topOverlay) {
        // setListener(null) removes any listener left on this animator by an earlier fade, so only
        // the topOverlay listener triggers the switch.
        buttonContainer.animate()
                .alpha(0.0f)
                .setDuration(250)
                .setListener(null);
        topOverlay.animate()
                .alpha(0.0f)
                .setDuration(250)
                .setListener(new ScaleAnimationFactory.SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        commitScreenSwitch(activity, fragmentTag, isGraphOpened, enabledButtonsContent,
                                elevating_element, insetReplacement, buttonContainer, topOverlay);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The status bar returns to colorPrimaryDark over the same 250 ms as the
                        // fade.
                        resetStatusBar(activity, true);
                    }
                });
    }

    private static void switchScreen(final Activity activity, final String fragmentTag, final boolean isGraphOpened, final boolean enabledButtonsContent,
                              final View elevating_element, final View insetReplacement, final View buttonContainer, final View topOverlay) {
        resetStatusBar(activity, false);
        commitScreenSwitch(activity, fragmentTag, isGraphOpened, enabledButtonsContent,
                elevating_element, insetReplacement, buttonContainer, topOverlay);
    }

    private static void commitScreenSwitch(final Activity activity, String fragmentTag, boolean isGraphOpened, boolean enabledButtonsContent,
                                    final View elevating_element, final View insetReplacement, final View buttonContainer, final View topOverlay) {
        // Both views end at alpha 0 and GONE, the starting point from which fadeInScreen animates
        // them back to 1.
        buttonContainer.setAlpha(0f);
        buttonContainer.setVisibility(View.GONE);

        topOverlay.setAlpha(0f);
        topOverlay.setVisibility(View.GONE);

        activity.invalidateOptionsMenu();
        // Restores the elevation that resetScreen removes when the background is colorPrimary.
        ViewCompat.setElevation(elevating_element, activity.getResources().getDimension(R.dimen.toolbar_elevation));

        insetReplacement.setVisibility(View.VISIBLE);

        // Buttons and the fragment's options menu are restored only when isGraphOpened is false;
        // resetScreen disabled them unconditionally.
        if (!isGraphOpened) {
            ((MainScreenActivity) activity).setButtonsEnabled(enabledButtonsContent, false);
            Fragment fragmentWithOptionsMenu = findFragment(activity, fragmentTag);
            // findFragmentByTag returns null for an unknown tag, and isAdded skips a fragment that
            // is no longer attached.
            if (fragmentWithOptionsMenu != null && fragmentWithOptionsMenu.isAdded()) {
                fragmentWithOptionsMenu.setHasOptionsMenu(true);
            }
        }
    }

    private static void fadeInScreen(final Activity activity, final String fragmentTag, final boolean isGraphOpened,
                              final View elevating_element, final View insetReplacement, final View buttonContainerMask,
                              final View buttonContainer, final Runnable callback, final boolean attachTopOverlay,
                              final View topOverlay, final int bgId, int fragmentLocation) {
        buttonContainerMask.setBackgroundResource(bgId);
        buttonContainerMask.setVisibility(View.VISIBLE);
        buttonContainerMask.animate()
                .alpha(1f)
                .setDuration(200);
        buttonContainer.setBackgroundResource(bgId);
        // The top overlay appears at full opacity with no fade.
        if (attachTopOverlay) {
            topOverlay.setAlpha(1f);
            topOverlay.setVisibility(View.VISIBLE);
        }
        buttonContainer.setVisibility(View.VISIBLE);
        buttonContainer.animate()
                .alpha(1f)
                .setDuration(200)
                .setListener(new ScaleAnimationFactory.SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Menu, buttons and status bar are reset as the fade begins; the caller's
                        // Runnable runs only after the container is fully shown.
                        resetScreen(activity, fragmentTag, isGraphOpened,
                                elevating_element, insetReplacement, bgId, true);
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        runWithTransition(activity, callback, fragmentLocation);
                    }
                });
    }

    private static void applyScreenStyle(Activity activity, String fragmentTag, boolean isGraphOpened,
                                  View elevating_element, View insetReplacement, View buttonContainerMask,
                                  View buttonContainer, Runnable callback, boolean attachTopOverlay,
                                  View topOverlay, int bgId, int fragmentLocation) {
        // Same steps as fadeInScreen without fades: resetScreen sets the status bar in one step
        // and the Runnable runs immediately.
        buttonContainerMask.setBackgroundResource(bgId);
        buttonContainerMask.setVisibility(View.VISIBLE);
        buttonContainer.setBackgroundResource(bgId);
        buttonContainer.setVisibility(View.VISIBLE);
        if (attachTopOverlay) {
            topOverlay.setAlpha(1f);
            topOverlay.setVisibility(View.VISIBLE);
        }
        resetScreen(activity, fragmentTag, isGraphOpened,
                elevating_element, insetReplacement, bgId, false);
        runWithTransition(activity, callback, fragmentLocation);
    }

    public static void changeScreen(Activity activity, String fragmentTag, boolean isGraphOpened,
                                             final View elevating_element, final View insetReplacement,
                                             final View buttonContainerMask, final View buttonContainer,
                                             Runnable callback, boolean attachTopOverlay,
                                             final View topOverlay, int bgId, int fragmentLocation) {
        if (!isBelowApi18()) fadeInScreen(activity, fragmentTag, isGraphOpened, elevating_element, insetReplacement, buttonContainerMask, buttonContainer, callback, attachTopOverlay, topOverlay, bgId, fragmentLocation);
        else applyScreenStyle(activity, fragmentTag, isGraphOpened, elevating_element, insetReplacement, buttonContainerMask, buttonContainer, callback, attachTopOverlay, topOverlay, bgId, fragmentLocation);
    }

    private static void resetScreen(Activity activity, String fragmentTag, boolean isGraphOpened,
                             View elevating_element, View insetReplacement, int bgId, boolean fadeInView) {
        activity.invalidateOptionsMenu();

        Fragment fragmentWithOptionsMenu = findFragment(activity, fragmentTag);
        if (fragmentWithOptionsMenu != null && fragmentWithOptionsMenu.isAdded()) {
            fragmentWithOptionsMenu.setHasOptionsMenu(false);
        }

        ((MainScreenActivity)activity).setButtonsEnabled(false, false);

        // INVISIBLE rather than GONE keeps the inset's layout space.
        if (isGraphOpened) insetReplacement.setVisibility(View.INVISIBLE);

        // A colorPrimary background removes the toolbar elevation instead of recolouring the
        // status bar; any other colour is animated over 200 ms or applied at once.
        if (bgId == R.color.colorPrimary) ViewCompat.setElevation(elevating_element, 0);
        else {
            if (fadeInView) animateStatusBar(activity, bgId, 200);
            else animateStatusBar(activity, bgId, 0);
        }
    }

    @TargetApi(21)
    private static void animateStatusBar(Activity activity, int to, int duration) {
        if (Build.VERSION.SDK_INT >= 21) {
            final Window window = activity.getWindow();
            // The window draws the status bar colour only with this flag set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int from = window.getStatusBarColor();
            int end = ContextCompat.getColor(activity, to);

            // Equal colours need no change; a duration of 0 sets the end colour directly, and
            // otherwise ArgbEvaluator blends each ARGB channel between the two colours.
            if (from != end) {
                if (duration != 0) {
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), from, end);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            window.setStatusBarColor((Integer) animator.getAnimatedValue());
                        }

                    });
                    colorAnimation.setDuration(duration);
                    colorAnimation.setStartDelay(0);
                    colorAnimation.start();
                } else window.setStatusBarColor(end);
            }
        }
    }

    private static void runWithTransition(Activity activity, Runnable callback, int fragmentLocation) {
        // overridePendingTransition applies to the activity start or finish requested just before
        // it, so the callback runs first. fragmentLocation 2 fades in over a held screen, 1
        // disables the animation, and any other value keeps the default.
        callback.run();
        if (fragmentLocation == 2) activity.overridePendingTransition(R.anim.fade_in, R.anim.hold);
        else if (fragmentLocation == 1) activity.overridePendingTransition(0, 0);
    }

    public static void hideView(final View view) {
        // Views that are not VISIBLE are left as they are; below API 18 the hide is instant,
        // otherwise a 150 ms fade ends in GONE.
        if (view.getVisibility() == View.VISIBLE) {
            if (isBelowApi18()) {
                view.setAlpha(0f);
                view.setVisibility(View.GONE);
            }
            else {
                view.animate().alpha(0.0f)
                        .setDuration(150)
                        .setListener(new ScaleAnimationFactory.SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                view.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    private static void resetStatusBar(Activity activity, boolean animated) {
        if (animated) animateStatusBar(activity, R.color.colorPrimaryDark, 250);
        else animateStatusBar(activity, R.color.colorPrimaryDark, 0);
    }

    private static boolean isBelowApi18() {
        // JELLY_BEAN_MR2 is API 18, so this is true on API 17 and lower.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    private static Fragment findFragment(Activity activity, String fragmentTag) {
        // Returns null when no fragment has the tag; the cast requires a FragmentActivity.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }
}
