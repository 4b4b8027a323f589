/*
 * Fills an AudioViewHolder's icon and container by looking up R.id.icon and R.id.container in the
 * row view as plain views. Each lookup is required and fails with a message naming the field if
 * the id is absent.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class AudioViewHolder_ViewBinding implements Unbinder {
  public AudioViewHolder_ViewBinding(AudioViewHolder target, View source) {
    target.icon = Utils.findRequiredView(source, R.id.icon, "field 'icon'");
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
  }

  @Override
  public void unbind() {
  }
}
