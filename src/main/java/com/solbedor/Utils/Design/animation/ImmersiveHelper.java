/*
 * Switches a screen between two states by fading views and toggling the window's fullscreen state.
 * enterImmersive shows the immersive overlay, clears fullscreen, shows topOverlay on API 21+, and
 * shows the button panel. exitImmersive undoes those steps in reverse order. Every show or hide
 * goes through showView or hideView, which pair a 200 ms alpha fade with a recursive clickable
 * flag that also records the latest requested state.
 */
package com.solbedor.Utils.Design.animation;

import android.animation.Animator;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ImmersiveHelper {
    /*
     * Shows or hides the surrounding views and toggles the fullscreen window flags.
     */
    public static void enterImmersive(Activity activity, View topOverlay, View immersiveOverlay, View buttonPanel) {
        showOverlay(immersiveOverlay);
        // topOverlay is passed as clearImmersiveFlags' second argument, so on API 21+ that method
        // shows topOverlay.
        clearImmersiveFlags(activity, topOverlay);
        showBottomBar(buttonPanel);
    }

    public static void exitImmersive(Activity activity, View topOverlay, View buttonPanel, View immersiveOverlay) {
        hideBottomBar(buttonPanel);
        applyImmersiveFlags(activity, topOverlay);
        hideOverlay(immersiveOverlay);
    }

    private static void hideOverlay(View topOverlay) {
        hideView(topOverlay);
    }
    private static void hideOverlayOnLollipop(View topOverlay) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) hideView(topOverlay);
    }

    private static void hideBottomBar(View buttonPanel) {
        hideView(buttonPanel);
    }
    private static void showBottomBar(View buttonPanel) {
        showView(buttonPanel);
    }
    private static void showBottomBarOnLollipop(View buttonPanel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) showView(buttonPanel);
    }

    private static void showOverlay(View topOverlay) {
        showView(topOverlay);
    }

    private static void applyImmersiveFlags(Activity activity, View topOverlay) {
        // Below API 16 the window flag is used; from API 16 on, the decor view's system UI
        // visibility is replaced as a whole by FULLSCREEN.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        hideOverlayOnLollipop(topOverlay);
    }
    private static void clearImmersiveFlags(Activity activity, View buttonPanel) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else {
            View decorView = activity.getWindow().getDecorView();
            // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears every system UI flag, not only
            // FULLSCREEN.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        showBottomBarOnLollipop(buttonPanel);
    }

    private static void showView(View view) {
        setClickableRecursive(view, true);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1.0f).setDuration(200);
    }
    private static void hideView(final View view) {
        // Clickable is set false first so the view stops taking taps while it fades, and so the
        // end listener can detect a later showView.
        setClickableRecursive(view, false);
        view.animate().alpha(0.0f).setDuration(200)
                .setListener(new ScaleAnimationFactory.SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener stays on the view's animator and also fires after a later
                        // showView fade; showView made the view clickable again, so this check
                        // keeps it from going GONE.
                        if (!view.isClickable()) view.setVisibility(View.GONE);
                    }
                });
    }


    private static void setClickableRecursive(View view, boolean clickable) {
        if(view == null) return;
        view.setClickable(clickable);
        if(view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;
            for(int i=0;i < group.getChildCount(); i++){
                setClickableRecursive(group.getChildAt(i), clickable);
            }
        }
    }
}
