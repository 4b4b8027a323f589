/*
 * Hosts a two-tab pager inside the main screen activity. onCreateView inflates the layout, lets
 * ButterKnife fill viewPager and tabLayout, then builds the adapter and links the tabs to it. The
 * activity's setHidingVisible is set false while this view exists and true again in onDestroyView.
 * refreshTemporaryForms refreshes the temporary-forms page only when the adapter currently holds
 * it.
 */
package com.solbedor.Scenes.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.solbedor.R;
import com.solbedor.Scenes.MainScreen.MainScreenView;
import com.solbedor.Scenes.home.adapter.HomePagerAdapter;
import com.solbedor.Utils.Base.SpiceFragment;

public class HomeFragment extends SpiceFragment {

    public HomePagerAdapter pagerAdapter;

    ViewPager viewPager;
    TabLayout tabLayout;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Throws ClassCastException if the host activity is not a MainScreenView.
     */
    private MainScreenView getMainScreen() {
        return (MainScreenView) getActivity();
    }

    /**
     * Must run after ButterKnife.bind, because viewPager and tabLayout are null until then; the
     * child fragment manager keeps the page fragments scoped to this fragment.
     */
    private void setupViewPager() {
        pagerAdapter = new HomePagerAdapter(getActivity(), getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    public void refreshTemporaryForms()
    {
        // The page is null when it is not instantiated; pagerAdapter itself is only set once
        // onCreateView has run.
        if (pagerAdapter.getTemporaryFormsFragment() != null)
            pagerAdapter.getTemporaryFormsFragment().refreshList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        getMainScreen().setHidingVisible(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getMainScreen().setHidingVisible(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);
        setupViewPager();
        return view;
    }
}
