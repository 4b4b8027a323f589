/*
 * Row holder that adds nothing to RowViewHolder and binds no views of its own.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders;

import android.view.View;

import com.solbedor.Utils.Base.RowViewHolder;

public class PlainViewHolder extends RowViewHolder {

    public PlainViewHolder(View view) {
        super(view);
    }

}
