/*
 * Fills the four GpsViewHolder fields by id from the row view. value and mapIcon are cast to
 * TextView and ImageView, while valueContainer and container stay plain views.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class GpsViewHolder_ViewBinding implements Unbinder {
  public GpsViewHolder_ViewBinding(GpsViewHolder target, View source) {
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", TextView.class);
    // Each lookup is required, so a layout that lacks any of these ids fails while the holder is
    // being built.
    target.valueContainer = Utils.findRequiredView(source, R.id.value_container, "field 'valueContainer'");
    target.mapIcon = Utils.findRequiredViewAsType(source, R.id.map_icon, "field 'mapIcon'", ImageView.class);
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
  }

  @Override
  public void unbind() {
  }
}
