/*
 * Supplies the two home pages, the menu page at position 0 and the temporary-forms page at
 * position 1, with their tab titles. instantiateItem records each live page fragment by position
 * and destroyItem drops it, so the typed getters return a page only while it exists and null
 * otherwise.
 */
package com.solbedor.Scenes.home.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solbedor.R;
import com.solbedor.Scenes.home.tabitem.Menu.MenuFragment;
import com.solbedor.Scenes.home.tabitem.temporary.TemporaryFormsFragment;

public class HomePagerAdapter extends FragmentPagerAdapter {
    private Context context;

    /**
     * Maps position to live fragment, so it holds at most the entries for 0 and 1.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public HomePagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may reattach an existing fragment from the FragmentManager instead of
        // calling getItem, so registering here also catches restored pages.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return MenuFragment.newInstance();
            case 1:
                return TemporaryFormsFragment.newInstance();
        }
        // Not reached while getCount returns 2.
        return null;
    }

    public MenuFragment getMenuFragment() {
        if (registeredFragments != null && registeredFragments.size() > 0) {
            // Both slots are checked by type. For example, if only position 1 is registered,
            // get(0) returns null and fails instanceof, so slot 1 is tried.
            Fragment frag = registeredFragments.get(0);
            if (frag instanceof MenuFragment)
                return (MenuFragment) frag;
            else {
                frag = registeredFragments.get(1);
                if (frag instanceof MenuFragment)
                    return (MenuFragment) frag;
            }
        }
        return null;
    }

    public TemporaryFormsFragment getTemporaryFormsFragment() {
        if (registeredFragments != null && registeredFragments.size() > 0) {
            Fragment frag = registeredFragments.get(0);
            if (frag instanceof TemporaryFormsFragment)
                return (TemporaryFormsFragment) frag;
            else {
                frag = registeredFragments.get(1);
                if (frag instanceof TemporaryFormsFragment)
                    return (TemporaryFormsFragment) frag;
            }
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed first so the getters stop returning a fragment that is being torn
        // down.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.forms_page_title);
            case 1:
                return context.getString(R.string.temporary_page_title);
        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
