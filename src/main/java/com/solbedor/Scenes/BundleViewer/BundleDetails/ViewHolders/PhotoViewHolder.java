/*
 * Holds the RecyclerView that lists a photo field's thumbnails; ButterKnife.bind fills it from the
 * row view in the constructor.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.solbedor.Utils.Base.RowViewHolder;

public class PhotoViewHolder extends RowViewHolder {

    public RecyclerView thumbnailsList;

    public PhotoViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

}
