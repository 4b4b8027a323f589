/*
 * Assigns the page's title, description, animation and image views by id to the fragment's fields.
 * Each lookup fails with the field name if the view is missing or has the wrong type.
 * ButterKnife.bind in onCreateView builds this class, and unbind leaves the fields set.
 */
package com.solbedor.Scenes.Intro;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;
import com.solbedor.Utils.Design.CustomGifView;

public class IntroItemFragment_ViewBinding
        implements Unbinder {

    public IntroItemFragment_ViewBinding(IntroItemFragment target, View source) {
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.intro_item_title_text_view, "field 'titleTextView'", TextView.class);
        target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.intro_item_description_text_view, "field 'descriptionTextView'", TextView.class);
        target.gifView = Utils.findRequiredViewAsType(source, R.id.intro_item_gif_view, "field 'gifView'", CustomGifView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.intro_item_image_view, "field 'imageView'", ImageView.class);
    }

    @Override
    public void unbind() {
    }

}
