/*
 * Assigns the activity's toolbar, image and title fields from views looked up by id in the source
 * view. Each lookup is required, so a missing view or one of another type makes binding fail.
 */
package com.solbedor.Scenes.ConfigurationDetails.AztecCode;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class AztecFullscreenActivity_ViewBinding implements Unbinder {
    public AztecFullscreenActivity_ViewBinding(AztecFullscreenActivity target, View source) {
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.aztecImageView = Utils.findRequiredViewAsType(source, R.id.aztec_image, "field 'aztecImageView'", ImageView.class);
        target.toolbarTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'toolbarTitleView'", TextView.class);
    }

  @Override
  public void unbind() {
  }
}
