/*
 * Fills a VideoViewHolder's icon and container from R.id.icon and R.id.container as plain views.
 * Each lookup is required and fails, naming the field, if missing.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class VideoViewHolder_ViewBinding implements Unbinder {
  public VideoViewHolder_ViewBinding(VideoViewHolder target, View source) {
    target.icon = Utils.findRequiredView(source, R.id.icon, "field 'icon'");
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
  }

  @Override
  public void unbind() {
  }
}
