/*
 * Fills the public view fields of a BundleListAdapter ViewHolder from an inflated row, looking up
 * each child by resource id and casting it to the field's declared type.
 */
package com.solbedor.Scenes.BundleViewer.BundleList.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

/**
 * Binds the views of a BundleListAdapter.ViewHolder.
 */
public class BundleListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Every lookup is a required one, so the row given as source must contain all eight ids; userRow
   * is taken as a plain View with no cast.
   */
  public BundleListAdapter$ViewHolder_ViewBinding(BundleListAdapter.ViewHolder target, View source) {
    target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", TextView.class);
    target.inputDate = Utils.findRequiredViewAsType(source, R.id.input_date, "field 'inputDate'", TextView.class);
    target.userInfo = Utils.findRequiredViewAsType(source, R.id.user_info, "field 'userInfo'", TextView.class);
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail_view, "field 'thumbnail'", ImageView.class);
    target.thumbnailPlaceholder = Utils.findRequiredViewAsType(source, R.id.thumbnail_placeholder, "field 'thumbnailPlaceholder'", ImageView.class);
    target.processingLabel = Utils.findRequiredViewAsType(source, R.id.processing_label, "field 'processingLabel'", TextView.class);
    target.processingProgressBar = Utils.findRequiredViewAsType(source, R.id.bundle_processing_progress_bar, "field 'processingProgressBar'", ProgressBar.class);
    target.userRow = Utils.findRequiredView(source, R.id.user_row, "field 'userRow'");
  }

  /**
   * Nothing is released here, so the holder keeps its view references after unbind.
   */
  @Override
  public void unbind() {
  }
}
