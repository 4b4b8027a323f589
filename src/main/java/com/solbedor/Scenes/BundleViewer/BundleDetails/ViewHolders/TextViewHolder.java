/*
 * Holds the value text and its container for a text row; TextBinder hides the container when the
 * field has no values.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbedor.Utils.Base.RowViewHolder;

public class TextViewHolder extends RowViewHolder {

    public TextView value;

    public View valueContainer;

    public TextViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);

    }

}
