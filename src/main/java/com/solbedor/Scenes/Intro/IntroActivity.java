/*
 * Runs a paged intro: a ViewPager of IntroPagerAdapter pages with dot indicators, and a right
 * button that steps forward or finishes on the last page; type 1 adds a left button that closes
 * early. The extra introTypeTag picks the mode: 0 stores a next-launch flag and starts
 * MainScreenActivity, 1 just closes. onCreate reads the type and saved page and sets up views
 * before the pager, because setup reads introType. It then jumps to savedPosition, which pages
 * also read when they are created. Each page change refreshes the buttons, the dots and the
 * adapter's selected page.
 */
package com.solbedor.Scenes.Intro;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.solbedor.R;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Utils.Base.BaseGoogleAnalyticsActivity;

import java.util.ArrayList;

public class IntroActivity
        extends BaseGoogleAnalyticsActivity {

    protected View contentLayout;
    protected ViewPager viewPager;
    protected TextView leftTextView;
    protected TextView rightTextView;
    protected LinearLayout dotsLayout;
    /**
     * Public because IntroItemFragment reads it to decide whether its animation plays or pauses.
     */
    public int savedPosition;
    private int introType;
    private IntroPagerAdapter pagerAdapter;
    private ArrayList<ImageView> dotViews;
    private boolean loadingShown;

    /**
     * Only page selection matters; scroll callbacks do nothing.
     */
    ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position,
                                           float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    updateRightButton(position);
                    updateDots(position);
                    pagerAdapter.setSelectedPage(position);
                    updateLeftButton(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };

    /**
     * changeScene only matters for type 0 below API 21, where it picks a fade-in instead of no
     * animation. Any introType other than 0 or 1 does nothing here.
     */
    private void finishIntro(boolean changeScene) {
        if (introType == 0) {
            boolean nextLaunch = true;
            new NextLaunchPrefs(this)
                    .setNextLaunch(nextLaunch);

            Intent intent =
                    new Intent(this,
                            MainScreenActivity.class);

            // CLEAR_TOP closes activities above an existing MainScreenActivity in the task instead
            // of stacking a new one on top.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);

            if (Build.VERSION.SDK_INT < 21) {
                if (changeScene) {
                    overridePendingTransition(R.anim.fade_in, R.anim.hold);
                } else {
                    overridePendingTransition(0, 0);
                }
            }

            // The intro finishes after starting the main screen so that Back does not return to
            // it.
            finish();

        } else if (introType == 1) {
            // Type 1 turns off the closing transition after finishing.
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Only the dot at position is marked selected; a position beyond the dot count leaves every
     * dot unselected.
     */
    private void updateDots(int position) {
        for (int index = 0; index < dotViews.size(); index++) {
            ImageView imageView = dotViews.get(index);

            if (index == position) {
                imageView.setBackgroundResource(R.drawable.intro_indicator_selected);
            } else {
                imageView.setBackgroundResource(R.drawable.intro_indicator_unselected);
            }
        }
    }

    /**
     * Only type 1 has a left button. It hides on the last page, where the right button already
     * finishes.
     */
    private void updateLeftButton(int position) {
        if (introType == 1) {
            if (position < IntroPagerAdapter.PAGE_COUNT - 1) {
                leftTextView.setVisibility(View.VISIBLE);
            } else {
                leftTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The right label reads next on every page except the last, index PAGE_COUNT - 1.
     */
    private void updateRightButton(int position) {
        if (position < IntroPagerAdapter.PAGE_COUNT - 1) {
            rightTextView.setText(getString(R.string.intro_next));
        } else {
            rightTextView.setText(getString(R.string.intro_got_it));
        }
    }

    /**
     * The dots are the existing children of dotsLayout, in order, so dot i stands for page i. Each
     * child must be an ImageView for the cast to work.
     */
    private void initDots() {
        dotViews = new ArrayList<>();

        int dotsCcount = dotsLayout.getChildCount();
        for (int i = 0; i < dotsCcount; i++) {
            ImageView dot = (ImageView) dotsLayout.getChildAt(i);
            dotViews.add(dot);
        }

        int startingPosition = 0;
        updateDots(startingPosition);
    }

    private void setupViews() {
        setupTexts();
        setupButtons();
        initDots();
    }

    /**
     * An offscreen limit of PAGE_COUNT keeps every page alive, so each fragment's view is not
     * destroyed while the user swipes.
     */
    private void setupPager() {
        pagerAdapter =
                new IntroPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setOffscreenPageLimit(IntroPagerAdapter.PAGE_COUNT);
    }

    /**
     * Sends a broadcast with this action string so that a receiver elsewhere can hide its loading
     * text.
     */
    private void hideLoadingText() {
        Intent intent = new Intent();
        intent.setAction("ACTION_HIDE_LOADING_TEXT_VIEW");

        sendBroadcast(intent);
    }

    private void showLeftText() {
        if (introType == 1) {
            leftTextView.setVisibility(View.VISIBLE);
        }
    }

    private void setupButtons() {
        if (introType == 1) {
            leftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishIntro(false);
                }
            });
        }

        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps one page forward, or finishes without the fade on the last page.
                int position = viewPager.getCurrentItem();

                if (position < IntroPagerAdapter.PAGE_COUNT - 1) {
                    viewPager.setCurrentItem(position + 1);
                } else {
                    finishIntro(false);
                }
            }
        });
    }

    private void setupTexts() {
        showLeftText();
        updateRightButton(0);
    }

    /**
     * Pages call this to finish with the fade transition where it applies.
     */
    public void onIntroComplete() {
        finishIntro(true);
    }

    /**
     * The 1 ms delay queues the reveal after the current work on the main thread; the content then
     * fades to full alpha over 400 ms.
     */
    public void revealContent() {
        new Handler()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentLayout.setVisibility(View.VISIBLE);
                        contentLayout.animate().alpha(1.f).setDuration(400);
                    }
                }, 1);
    }

    @Override
    public void onBackPressed() {
        // Both types finish, and only type 1 also removes the transition; Back never opens the
        // main screen.
        if (introType == 0) {
            finish();
        } else {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        ButterKnife.bind(this);

        readArguments(savedInstanceState);

        setupViews();
        setupPager();
        // Restores the page shown before a recreate, or 0 on first launch.
        viewPager.setCurrentItem(savedPosition);

        loadingShown = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Views and pager are set up once in onCreate, so the current page survives a resume.
        if (introType == 1) {
            if (!loadingShown) {
                hideLoadingText();
            }
        }
    }

    /**
     * Saves the current page under the key that readSavedPosition reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        int position = viewPager.getCurrentItem();

        state.putInt(
                "positionBeforeOrientationTag", position);
    }

    /**
     * Returns 0 when there is no saved state; getInt also gives 0 for a missing key.
     */
    private int readSavedPosition(Bundle inState) {
        int restoredPosition = 0;

        if (inState != null) {
            restoredPosition =
                    inState.getInt(
                            "positionBeforeOrientationTag");
        }

        return restoredPosition;
    }

    private void readArguments(Bundle inState) {
        // 0 opens the main screen when finished, 1 only closes the intro
        introType =
                getIntent()
                        .getIntExtra("introTypeTag", 0);

        savedPosition = readSavedPosition(inState);
    }

    @Override
    public String reportSceneTag() {
        return "Intro";
    }
}
