/*
 * Row holder with no views of its own; PlainBinder uses only its inherited label view.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders;

import android.view.View;

import com.solbedor.Utils.Base.RowViewHolder;

public class GenericViewHolder extends RowViewHolder {

    public GenericViewHolder(View view) {
        super(view);
    }

}
