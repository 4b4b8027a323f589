/*
 * Fills PhotoViewHolder.thumbnailsList from the view with id R.id.photo_container. That view must
 * exist and be a RecyclerView, or the lookup fails naming the field.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class PhotoViewHolder_ViewBinding implements Unbinder {
  public PhotoViewHolder_ViewBinding(PhotoViewHolder target, View source) {
    target.thumbnailsList = Utils.findRequiredViewAsType(source, R.id.photo_container, "field 'thumbnailsList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
  }
}
