/*
 * Declares the operations a main screen view offers to its caller: fullscreen and toolbar state,
 * bottom bar visibility, info and loading display, page and tab selection, button enabling,
 * fragment manager access, toolbar title and logo, and running a runnable behind an animated
 * overlay.
 */
package com.solbedor.Scenes.MainScreen;

import androidx.fragment.app.FragmentManager;

public interface MainScreenView {

    void setFullscreen(boolean isFullscreen);

    void setToolbarVisible(boolean isVisible);

    void hideBottomBar();

    void showBottomBar();

    void showInfo(String text);

    void setLoadingVisible(boolean isVisible);

    int getCurrentPage();

    void setCurrentTab(int id);

    void showToolbar();

    void setHidingVisible(boolean isVisible);

    void showLoading();

    void hideProgress();

    void setButtonsEnabled(boolean isEnabled, boolean isNotify);

    FragmentManager getSupportFragmentManager();

    void setToolbarLogo(Integer logoRes);

    void setCurrentFragmentTag(String tag);

    void setToolbarTitle(String title);

    void runAnimated(Runnable runnable, int colorRes, boolean attachTopOverlay, int mode);
}
