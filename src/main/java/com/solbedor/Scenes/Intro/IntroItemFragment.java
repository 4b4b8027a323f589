/*
 * Builds one intro page. The page index comes from the pageTag argument. onCreateView inflates the
 * portrait or landscape layout, sets the animation view's height from the screen width, and fills
 * in the title, description and a still image for page 0 or an animation for other pages. It then
 * plays or pauses the animation to match the activity's restored page and, on the last page, asks
 * the activity to reveal its content. Running out of memory while loading ends the intro through
 * the activity.
 */
package com.solbedor.Scenes.Intro;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbedor.R;
import com.solbedor.Utils.Base.ResumableFragment;
import com.solbedor.Utils.Design.CustomGifView;
import com.solbedor.Utils.ScreenUtils;

public class IntroItemFragment
        extends ResumableFragment {

    protected TextView titleTextView;
    protected TextView descriptionTextView;
    protected CustomGifView gifView;
    protected ImageView imageView;
    private int pageIndex;

    /**
     * With no restored page (0) nothing changes. Otherwise only the page matching savedPosition
     * plays and the rest pause; savedPosition 2 plays page 2 and pauses pages 1 and 3.
     */
    private void applyPlaybackState() {
        if (getActivity() == null) return;

        int savedPosition = ((IntroActivity) getActivity()).savedPosition;

        if (savedPosition == 0) return;

        if (savedPosition == pageIndex) {
            playGif();
        } else {
            pauseGif();
        }
    }

    /**
     * Ends the intro only while the fragment is attached to an activity.
     */
    private void notifyLoadFailed() {
        if (getActivity() != null) {
            onIntroComplete();
        }
    }

    /**
     * Needs an attached IntroActivity, so callers check getActivity first.
     */
    private void onIntroComplete() {
        ((IntroActivity) getActivity()).onIntroComplete();
    }

    /**
     * Only the page at PAGE_COUNT - 1 reveals the activity's content layout.
     */
    private void onLastPageShown() {
        if (pageIndex == IntroPagerAdapter.PAGE_COUNT - 1 && getActivity() != null) {
            ((IntroActivity) getActivity()).revealContent();
        }
    }

    /**
     * Height is the screen width less a margin on each side. Example: a screen width of 1080 and a
     * margin of 32 give 1016.
     */
    private void sizeGifView() {
        if (getContext() == null) return;

        int screenWidth = ScreenUtils.getScreenSize(getContext())[0];
        int margin = (int) getResources().getDimension(R.dimen.medium_margin2);
        int desiredWidth = (screenWidth - margin * 2);

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) gifView.getLayoutParams();
        params.height = desiredWidth;

        gifView.setLayoutParams(params);
    }

    /**
     * Passes the page index in the arguments Bundle, which is kept when the fragment is recreated.
     */
    public static IntroItemFragment newInstance(int page) {
        IntroItemFragment fragment = new IntroItemFragment();

        Bundle args = new Bundle();
        args.putInt("pageTag", page);

        fragment.setArguments(args);

        return fragment;
    }

    public void pauseGif() {
        gifView.pause();
    }

    public void playGif() {
        gifView.resume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, pageIndex stays 0 and the page shows as the first one.
        if (getArguments() != null) {
            pageIndex = getArguments().getInt("pageTag", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view;

        // Both layouts must contain the same view ids, because one binding fills the fields for
        // either orientation.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            int layoutId = R.layout.fragment_intro_item_landscape;
            view = inflater.inflate(layoutId, container, false);
        } else {
            int layoutId = R.layout.fragment_intro_item;
            view = inflater.inflate(layoutId, container, false);
        }
        // Binding must come before sizeGifView and the switch, since both use the bound views.
        ButterKnife.bind(this, view);

        sizeGifView();

        try {
            if (getContext() != null) {
                // Page 0 shows a still image. Pages 1 to 3 and any other index show an animation,
                // and the default case reuses page 0's texts.
                switch (pageIndex) {
                    case 0:
                        titleTextView.setText(
                                getContext().getResources()
                                        .getText(R.string.intro_page_title_0));

                        descriptionTextView.setText(
                                getContext().getResources()
                                        .getText(R.string.intro_page_description_0));

                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(
                                R.drawable.gif0sp_512);

                        break;

                    case 1:
                        titleTextView.setText(
                                getContext().getResources()
                                        .getText(R.string.intro_page_title_1));

                        descriptionTextView.setText(
                                getContext().getResources()
                                        .getText(R.string.intro_page_description_1));

                        gifView.setVisibility(View.VISIBLE);
                        gifView.setGifResource(
                                R.drawable.gif1sp_512);

                        break;

                    case 2:
                        titleTextView.setText(
                                getContext().getResources()
                                        .getText(R.string.intro_page_title_2));

                        descriptionTextView.setText(
                                getContext().getResources()
                                        .getText(R.string.intro_page_description_2));

                        gifView.setVisibility(View.VISIBLE);
                        gifView.setGifResource(
                                R.drawable.gif2sp_512);

                        break;

                    case 3:
                        titleTextView.setText(
                                getContext().getResources()
                                        .getText(R.string.intro_page_title_3));

                        descriptionTextView.setText(
                                getContext().getResources()
                                        .getText(R.string.intro_page_description_3));

                        gifView.setVisibility(View.VISIBLE);
                        gifView.setGifResource(
                                R.drawable.gif3sp_512);

                        break;

                    default:
                        titleTextView.setText(
                                getContext().getResources()
                                        .getText(R.string.intro_page_title_0));

                        descriptionTextView.setText(
                                getContext().getResources()
                                        .getText(R.string.intro_page_description_0));

                        gifView.setVisibility(View.VISIBLE);
                        gifView.setGifResource(
                                R.drawable.gif0sp_512);
                }
            }

            // Playback and reveal still run when there was no context for the texts.
            applyPlaybackState();
            onLastPageShown();

        } catch (OutOfMemoryError e) {
            // Loading a page's large resources can run out of memory; the intro then ends through
            // the activity instead of crashing.
            notifyLoadFailed();
            e.printStackTrace();
        }

        return view;
    }
}
