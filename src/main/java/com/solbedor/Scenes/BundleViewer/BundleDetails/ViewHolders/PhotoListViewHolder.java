/*
 * Photo-list row holder that reuses PhotoViewHolder's thumbnails list and runs the view binding
 * again for itself.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders;

import android.view.View;

import butterknife.ButterKnife;

public class PhotoListViewHolder extends PhotoViewHolder {

    public PhotoListViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

}
