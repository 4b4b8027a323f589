/*
 * Holds the signature image, a placeholder image and their RelativeLayout container.
 * SignatureBinder hides the container when there is no thumbnail, and swaps the placeholder for
 * the image once the image loads.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.solbedor.Utils.Base.RowViewHolder;

public class SignatureViewHolder extends RowViewHolder {

    public RelativeLayout signatureImageViewContainer;
    public ImageView signatureImageView;
    public ImageView signatureImageViewPlaceholder;

    public SignatureViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

}
