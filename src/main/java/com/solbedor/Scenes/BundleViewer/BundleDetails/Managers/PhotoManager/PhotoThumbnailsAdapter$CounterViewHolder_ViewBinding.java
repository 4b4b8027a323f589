/*
 * Extends the plain thumbnail binding, so the counter tile first gets its thumbnail image view and
 * then its overflow count text view by id.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.Managers.PhotoManager;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solbedor.R;

public class PhotoThumbnailsAdapter$CounterViewHolder_ViewBinding extends PhotoThumbnailsAdapter$ViewHolder_ViewBinding {

  public PhotoThumbnailsAdapter$CounterViewHolder_ViewBinding(
      PhotoThumbnailsAdapter.CounterViewHolder target, View source) {
    super(target, source);

    target.counter = Utils.findRequiredViewAsType(source, R.id.photo_counter, "field 'counter'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
