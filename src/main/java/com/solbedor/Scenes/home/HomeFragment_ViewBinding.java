/*
 * Fills the fragment's viewPager and tabLayout fields by id from the inflated view;
 * findRequiredViewAsType throws if either view is missing or mistyped. unbind clears nothing.
 */
package com.solbedor.Scenes.home;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.solbedor.R;

public class HomeFragment_ViewBinding implements Unbinder {
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.home_view_pager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.home_tab_layout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
  }
}
