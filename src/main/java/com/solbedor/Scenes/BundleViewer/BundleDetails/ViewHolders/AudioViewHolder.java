/*
 * Holds the icon and container views of an audio row; the ButterKnife.bind call in the constructor
 * fills both from the row view.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders;

import android.view.View;

import butterknife.ButterKnife;

import com.solbedor.Utils.Base.RowViewHolder;

public class AudioViewHolder extends RowViewHolder {

    public View icon;

    public View container;

    public AudioViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

}
