/*
 * Holds the icon and container views of a video row, both plain views filled by ButterKnife.bind
 * in the constructor.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders;

import android.view.View;

import butterknife.ButterKnife;

import com.solbedor.Utils.Base.RowViewHolder;

public class VideoViewHolder extends RowViewHolder {

    public View icon;

    public View container;

    public VideoViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

}
