/*
 * Supplies the intro pager with PAGE_COUNT IntroItemFragment pages and caches each fragment the
 * pager instantiates, so that setSelectedPage can play the selected page's GIF and pause the GIFs
 * of the other cached pages.
 */
package com.solbedor.Scenes.Intro;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class IntroPagerAdapter extends FragmentPagerAdapter {

    public static int PAGE_COUNT = 4;

    private IntroItemFragment[] fragments;

    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
        // position; otherwise the existing fragment is reused.
        return IntroItemFragment.newInstance(position);
    }

    public void setSelectedPage(int selectedIndex) {
        // Does nothing until instantiateItem has run, and skips pages not yet instantiated; with
        // selectedIndex 2, page 2 plays while pages 0, 1 and 3 pause.
        if (fragments != null) {
            for (int i = 0; i < fragments.length; i++) {
                IntroItemFragment fragment = fragments[i];

                if (fragment == null) {
                    continue;
                }

                if (i == selectedIndex) {
                    fragment.playGif();
                } else {
                    fragment.pauseGif();
                }

            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Caching here instead of in getItem also captures fragments that are reused or restored,
        // which getItem never returns.
        IntroItemFragment fragment = (IntroItemFragment) super.instantiateItem(container, position);

        if (fragments == null) {
            fragments = new IntroItemFragment[PAGE_COUNT];
        }

        fragments[position] = fragment;

        return fragment;
    }
}
