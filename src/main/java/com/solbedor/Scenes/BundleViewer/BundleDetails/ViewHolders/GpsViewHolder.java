/*
 * Holds the value text, its container, the map icon and the outer container of a GPS row.
 * GpsBinder hides the value container and repads the outer container when the field has no values.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbedor.Utils.Base.RowViewHolder;

public class GpsViewHolder extends RowViewHolder {

    public TextView value;

    public View valueContainer;

    public ImageView mapIcon;

    public View container;


    public GpsViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);

    }

}
