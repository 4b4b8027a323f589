/*
 * Binds the two views of one customizer list row to the holder's imageContainer and progressBar
 * fields, and fails with an error naming the field when the row layout lacks either id.
 */
package com.solbedor.Scenes.ImageInterceptor.Customizer;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.solbedor.R;

public class CustomizableImagesAdapter$ImageViewHolder_ViewBinding implements Unbinder {
    public CustomizableImagesAdapter$ImageViewHolder_ViewBinding(CustomizableImagesAdapter.ImageViewHolder viewHolder, View view) {
        viewHolder.imageContainer = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.image_container, "field 'imageContainer'", RelativeLayout.class);
        viewHolder.progressBar = butterknife.internal.Utils.findRequiredView(view, R.id.progress_bar, "field 'progressBar'");
    }

    @Override public void unbind() {
    }
}
