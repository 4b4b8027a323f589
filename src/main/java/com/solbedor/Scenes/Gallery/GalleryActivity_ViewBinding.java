/*
 * Binds GalleryActivity's view fields to its layout, and ButterKnife.bind finds this class by its
 * name. The constructor looks up each required id in the given root view, assigns the result to
 * the activity's protected fields with a type check, and attaches a debounced click listener that
 * calls shareAction on the share button. A missing view makes the lookup throw instead of leaving
 * a null field. unbind releases nothing, so the listener and fields stay set for the activity's
 * lifetime.
 */
package com.solbedor.Scenes.Gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solbedor.R;

public class GalleryActivity_ViewBinding implements Unbinder {
    public GalleryActivity_ViewBinding(final GalleryActivity target, View source) {
        target.toolbar = Utils.findRequiredViewAsType(source,
                R.id.toolbar,
                "field 'toolbar'",
                Toolbar.class);
        target.positionTV = Utils.findRequiredViewAsType(source,
                R.id.position,
                "field 'positionTV'",
                TextView.class);
        target.viewPager = Utils.findRequiredViewAsType(source,
                R.id.pager,
                "field 'viewPager'",
                LockableViewPager.class);
        // Fetched once so the same view both fills sharePhoto and receives the click listener.
        View view = Utils.findRequiredView(source,
                R.id.share_photo,
                "field 'sharePhoto' and method 'shareAction'");
        target.sharePhoto = Utils.castView(view,
                R.id.share_photo,
                "field 'sharePhoto'",
                ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.shareAction();
            }
        });
        target.statusBarPadding = Utils.findRequiredView(source,
                R.id.gallery_activity_status_bar_padding,
                "field 'statusBarPadding'");
        target.pagesNumberContainer = Utils.findRequiredView(source,
                R.id.pages_number_container,
                "field 'pagesNumberContainer'");
    }

    @Override
    public void unbind() {
    }
}
