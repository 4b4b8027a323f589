/*
 * Holds the CheckBox of a checkbox row, found by ButterKnife.bind; CheckboxBinder sets its checked
 * state and the inherited label.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders;

import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.solbedor.Utils.Base.RowViewHolder;

public class CheckboxViewHolder extends RowViewHolder {

    public CheckBox checkBox;

    public CheckboxViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);

    }

}
