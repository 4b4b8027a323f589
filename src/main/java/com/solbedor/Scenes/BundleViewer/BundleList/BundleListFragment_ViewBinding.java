/*
 * Finds each view the list fragment uses in the inflated layout by resource ID and assigns it to
 * the matching fragment field; unbind clears those fields again. Every lookup is required: a
 * missing view makes construction throw instead of leaving a null field, and so does a view of the
 * wrong type for the typed fields.
 */
package com.solbedor.Scenes.BundleViewer.BundleList;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;
import com.solbedor.Utils.Design.EndlessListView;

public class BundleListFragment_ViewBinding implements Unbinder {
  private BundleListFragment target;

  /**
   * The field descriptions passed to each lookup only appear in the error message when that lookup
   * fails.
   */
  public BundleListFragment_ViewBinding(BundleListFragment target, View source) {
    this.target = target;

    // Fields declared with a specific view type are looked up with a type check; the plain View
    // fields skip it.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.bundleListView = Utils.findRequiredViewAsType(source, R.id.bundle_list_view, "field 'bundleListView'", EndlessListView.class);
    target.emptyElem = Utils.findRequiredView(source, R.id.empty_elem, "field 'emptyElem'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.topOpeningView = Utils.findRequiredView(source, R.id.opening_view_top, "field 'topOpeningView'");
    target.bottomOpeningView = Utils.findRequiredView(source, R.id.opening_view_bottom, "field 'bottomOpeningView'");
    target.topDarkeningView = Utils.findRequiredView(source, R.id.top_darkening_view, "field 'topDarkeningView'");
    target.bottomDarkeningView = Utils.findRequiredView(source, R.id.bottom_darkening_view, "field 'bottomDarkeningView'");
    target.scrollBarHideView = Utils.findRequiredView(source, R.id.scroll_bar_hide_view, "field 'scrollBarHideView'");
    target.errorTextView = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'errorTextView'", TextView.class);
  }

  /**
   * Clears the bound view fields so the destroyed views are no longer referenced.
   */
  @Override
  public void unbind() {
    BundleListFragment target = this.target;
    // A second unbind call finds the target already cleared and returns, so the fields are cleared
    // at most once.
    if (target == null) return;
    this.target = null;

    target.swipeRefreshLayout = null;
    target.bundleListView = null;
    target.emptyElem = null;
    target.progressBar = null;
    target.topOpeningView = null;
    target.bottomOpeningView = null;
    target.topDarkeningView = null;
    target.bottomDarkeningView = null;
    target.scrollBarHideView = null;
    target.errorTextView = null;
  }
}
