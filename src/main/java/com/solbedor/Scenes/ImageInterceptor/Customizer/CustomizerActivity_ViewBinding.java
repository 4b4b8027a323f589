/*
 * Fills every view field of CustomizerActivity from the inflated root: the toolbar and its title,
 * the image list, the delete, rotate, binarize and crop buttons with their icons, the image
 * counter, the empty clipboard text and the views used to hide content while loading. Each lookup
 * is required, so a missing id stops the binding with an error that names the field. unbind leaves
 * the fields as they are.
 */
package com.solbedor.Scenes.ImageInterceptor.Customizer;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class CustomizerActivity_ViewBinding implements Unbinder {
    public CustomizerActivity_ViewBinding(CustomizerActivity activity, View view) {
        activity.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar,
                "field 'toolbar'",
                Toolbar.class);
        activity.toolbarTitleView = Utils.findRequiredViewAsType(view, R.id.title,
                "field 'toolbarTitleView'", TextView.class);
        // The list view in the layout has to be a CustomizerRecyclerView, or the typed lookup
        // fails.
        activity.recycler = Utils.findRequiredViewAsType(view, R.id.image_interceptor_images_recycler_view,
                "field 'recycler'", CustomizerRecyclerView.class);
        // Fields without a type argument are bound as plain View, so only View methods are
        // available on them, unlike the icons, which are typed as ImageView.
        activity.bottomBarElevation = Utils.findRequiredView(view, R.id.bottom_bar_elevation,
                "field 'bottomBarElevation'");
        activity.deleteButton = Utils.findRequiredView(view, R.id.delete, "field 'deleteButton'");
        activity.deleteImageView = Utils.findRequiredViewAsType(view, R.id.delete_image, "field 'deleteImageView'",
                ImageView.class);
        activity.rotateRightButton = Utils.findRequiredView(view, R.id.rotateRight, "field 'rotateRightButton'");
        activity.rotateRightImageView = Utils.findRequiredViewAsType(view, R.id.rotate_right_image,
                "field 'rotateRightImageView'", ImageView.class);
        activity.rotateLeftButton = Utils.findRequiredView(view, R.id.rotateLeft, "field 'rotateLeftButton'");
        activity.rotateLeftImageView = Utils.findRequiredViewAsType(view, R.id.rotate_left_image,
                "field 'rotateLeftImageView'", ImageView.class);
        activity.binarizeButton = Utils.findRequiredView(view, R.id.binarize, "field 'binarizeButton'");
        activity.binarizeImageView = Utils.findRequiredViewAsType(view, R.id.binarize_image,
                "field 'binarizeImageView'", ImageView.class);
        // The binarize container is typed as RelativeLayout, so the layout element has to be one.
        activity.binarizeContainer = Utils.findRequiredViewAsType(view, R.id.binarize_container,
                "field 'binarizeContainer'", RelativeLayout.class);
        activity.cropButton = Utils.findRequiredView(view, R.id.crop, "field 'cropButton'");
        activity.cropImageView = Utils.findRequiredViewAsType(view, R.id.crop_image,
                "field 'cropImageView'", ImageView.class);
        // The image counter is split between a container, an indicator and a number text view,
        // each bound on its own.
        activity.imageNumberContainer = Utils.findRequiredView(view, R.id.image_number_container,
                "field 'imageNumberContainer'");
        activity.imageIndicatorView = Utils.findRequiredViewAsType(view, R.id.image_indicator,
                "field 'imageIndicatorView'", TextView.class);
        activity.imageNumberView = Utils.findRequiredViewAsType(view, R.id.number_of_images,
                "field 'imageNumberView'", TextView.class);
        activity.emptyClipboardTextView = Utils.findRequiredViewAsType(view, R.id.images_interceptor_empty_clipboard_text,
                "field 'emptyClipboardTextView'", TextView.class);
        activity.toolbarHidingView = Utils.findRequiredView(view, R.id.toolbar_hiding_view,
                "field 'toolbarHidingView'");
        activity.hidingView = Utils.findRequiredView(view, R.id.hiding_view,
                "field 'hidingView'");
        activity.loadingTextView = Utils.findRequiredView(view, R.id.loading_intro_text,
                "field 'loadingTextView'");
    }

    @Override
    public void unbind() {
    }
}
