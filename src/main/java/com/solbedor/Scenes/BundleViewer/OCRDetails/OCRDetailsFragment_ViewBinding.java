/*
 * Fills the twelve view fields of OCRDetailsFragment from its inflated layout, each looked up by
 * resource id; the fragment's setup methods and view callbacks all read these fields.
 */
package com.solbedor.Scenes.BundleViewer.OCRDetails;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solbedor.R;

/**
 * Binds the views of an OCRDetailsFragment.
 */
public class OCRDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Every lookup is required, so the layout given as source must contain every id. Most results
   * are cast to the field type, while pdfButton, emptyInfo and pagerIndicatorContainer stay plain
   * View, so any view type works for them.
   */
  public OCRDetailsFragment_ViewBinding(OCRDetailsFragment target, View source) {
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'nestedScrollView'", NestedScrollView.class);
    target.dataRecyclerView = Utils.findRequiredViewAsType(source, R.id.data_list_view, "field 'dataRecyclerView'", RecyclerView.class);
    // Both pdfFab and pdfButton are required even though toggleActionButton uses only one of them,
    // chosen by API level.
    target.pdfFab = Utils.findRequiredViewAsType(source, R.id.pdf_fab, "field 'pdfFab'", FloatingActionButton.class);
    target.pdfButton = Utils.findRequiredView(source, R.id.pdf_button, "field 'pdfButton'");
    target.emptyInfo = Utils.findRequiredView(source, R.id.empty_info, "field 'emptyInfo'");
    target.pagerIndicatorDotsLayout = Utils.findRequiredViewAsType(source, R.id.pager_indicator_dots, "field 'pagerIndicatorDotsLayout'", LinearLayout.class);
    target.pagerIndicatorTextView = Utils.findRequiredViewAsType(source, R.id.pager_indicator_text, "field 'pagerIndicatorTextView'", TextView.class);
    target.pagerIndicatorContainer = Utils.findRequiredView(source, R.id.pager_indicator_container, "field 'pagerIndicatorContainer'");
  }

  /**
   * Nothing is cleared, so the fragment keeps its view references after unbind.
   */
  @Override
  public void unbind() {
  }
}
