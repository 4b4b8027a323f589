/*
 * Finds each cell view by id inside one inflated photo_grid_item layout and assigns it to the
 * holder's fields, casting to the expected widget type. GridViewHolder's constructor reaches this
 * class through ButterKnife.bind, so a layout that lacks one of these ids fails when a holder is
 * created rather than later, when it is bound.
 */
package com.solbedor.Scenes.GridGallery;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class PhotoThumbnailsGridAdapter$GridViewHolder_ViewBinding implements Unbinder {

    public PhotoThumbnailsGridAdapter$GridViewHolder_ViewBinding(
            PhotoThumbnailsGridAdapter.GridViewHolder target,
            View view) {
        target.cardView = Utils.findRequiredViewAsType(view, R.id.card, "field 'cardView'", RelativeLayout.class);
        target.imageView = Utils.findRequiredViewAsType(view, R.id.thumbnail, "field 'imageView'", ImageView.class);
        target.loadingImageView = Utils.findRequiredViewAsType(view, R.id.loading_image, "field 'loadingImageView'",
                ImageView.class);

        target.selectorContainer = Utils.findRequiredView(view, R.id.selector_container, "field 'selectorContainer'");
        target.checkBox = Utils.findRequiredViewAsType(view, R.id.select_checkbox, "field 'checkBox'", CheckBox.class);
    }

    @Override
    public void unbind() { }
}
