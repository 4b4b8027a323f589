/*
 * Looks up the toolbar and title views by id in the source view and stores them in
 * BundleViewerActivity's fields, which setupToolbar and setTitle then use.
 */
package com.solbedor.Scenes.BundleViewer;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class BundleViewerActivity_ViewBinding implements Unbinder {
    /**
     * Each lookup throws if its id is missing or holds another view type.
     */
    public BundleViewerActivity_ViewBinding(BundleViewerActivity target, View source) {
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    }

    @Override
    public void unbind() {

    }
}
