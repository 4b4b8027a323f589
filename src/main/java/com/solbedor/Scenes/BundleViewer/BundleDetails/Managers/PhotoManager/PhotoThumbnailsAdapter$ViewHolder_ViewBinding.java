/*
 * Finds the tile's image view by id in the item layout and assigns it to the holder's thumbnail
 * field, failing if the layout lacks it.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.Managers.PhotoManager;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class PhotoThumbnailsAdapter$ViewHolder_ViewBinding implements Unbinder {

  public PhotoThumbnailsAdapter$ViewHolder_ViewBinding(PhotoThumbnailsAdapter.ViewHolder target,
      View source) {
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'thumbnail'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
