/*
 * Assigns the signature screen's eight view fields from its content view by resource ID when
 * ButterKnife.bind(this) runs in onCreate. Those fields must stay non-private for these
 * assignments to compile. Each lookup fails at once if its ID is missing or holds a different view
 * type, so the activity's layout must provide all of them.
 */
package com.solbedor.Scenes.SignatureViewer;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;
import com.solbedor.Utils.Design.CustomSignatureView;

public class SignatureViewerActivity_ViewBinding implements Unbinder {
        public SignatureViewerActivity_ViewBinding(final SignatureViewerActivity target, View source) {
            target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
            // bottomBarElevation is used only as a plain View, so this lookup does no type check
            // or cast.
            target.bottomBarElevation = Utils.findRequiredView(source, R.id.bottom_bar_elevation, "field 'bottomBarElevation'");
            target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
            target.signatureLayout = Utils.findRequiredViewAsType(source, R.id.signature_layout, "field 'signatureLayout'", RelativeLayout.class);
            target.previewImageView = Utils.findRequiredViewAsType(source, R.id.preview_image_view, "field 'previewImageView'", ImageView.class);
            target.signatureView = Utils.findRequiredViewAsType(source, R.id.signature_view, "field 'signatureView'", CustomSignatureView.class);
            target.clearButton = Utils.findRequiredViewAsType(source, R.id.clear_button, "field 'clearButton'", RelativeLayout.class);
            target.removeButton = Utils.findRequiredViewAsType(source, R.id.remove_button, "field 'removeButton'", RelativeLayout.class);
        }

    @Override
    public void unbind() {

    }
}
