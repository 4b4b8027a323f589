/*
 * Fills the three SignatureViewHolder fields by id from the row view. The container is cast to
 * RelativeLayout and both images to ImageView, and each lookup is required.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class SignatureViewHolder_ViewBinding implements Unbinder {
  public SignatureViewHolder_ViewBinding(SignatureViewHolder target, View source) {
    target.signatureImageViewContainer = Utils.findRequiredViewAsType(source, R.id.signature_image_view_container, "field 'signatureImageViewContainer'", RelativeLayout.class);
    target.signatureImageView = Utils.findRequiredViewAsType(source, R.id.signature_image_view, "field 'signatureImageView'", ImageView.class);
    // The placeholder is a separate view from signatureImageView, so SignatureBinder can hide one
    // and show the other once loading succeeds.
    target.signatureImageViewPlaceholder = Utils.findRequiredViewAsType(source, R.id.signature_image_view_placeholder, "field 'signatureImageViewPlaceholder'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
