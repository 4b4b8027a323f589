/*
 * Fills an AztecViewHolder from its row view: icon is looked up and cast to ImageView, and
 * container is kept as a plain View.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class AztecViewHolder_ViewBinding implements Unbinder {
  public AztecViewHolder_ViewBinding(AztecViewHolder target, View source) {
    // The typed lookup also fails, naming the field, if the view under R.id.icon is not an
    // ImageView.
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
  }

  @Override
  public void unbind() {
  }
}
