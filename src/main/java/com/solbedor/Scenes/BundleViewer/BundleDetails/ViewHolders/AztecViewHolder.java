/*
 * Holds an ImageView icon and a plain container view for an Aztec row; ButterKnife.bind in the
 * constructor fills both from the row view.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.solbedor.Utils.Base.RowViewHolder;

public class AztecViewHolder extends RowViewHolder {

    public ImageView icon;

    public View container;

    public AztecViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

}
