/*
 * Assigns the activity's six protected view fields from the given root view by resource ID,
 * checking the type where the field declares one. ButterKnife.bind in onCreate reaches this
 * constructor, so the fields are set before any later setup uses them.
 */
package com.solbedor.Scenes.Crop;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.solbedor.R;
import com.solbedor.Utils.Design.StrictCropView;

public class CropActivity_ViewBinding implements Unbinder {
  /**
   * findRequiredView and findRequiredViewAsType throw when the ID is missing from the layout; the
   * string argument only names the field in that message.
   */
  public CropActivity_ViewBinding(CropActivity target, View source) {
    target.toolbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.cropView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.crop_view, "field 'cropView'", StrictCropView.class);
    target.rotateRightBtn = butterknife.internal.Utils.findRequiredView(source, R.id.rotateRight, "field 'rotateRightBtn'");
    target.rotateLeftBtn = butterknife.internal.Utils.findRequiredView(source, R.id.rotateLeft, "field 'rotateLeftBtn'");
    target.contourModeBtn = butterknife.internal.Utils.findRequiredView(source, R.id.contour_mode_container, "field 'contourModeBtn'");
    target.contourModeImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.contour_mode, "field 'contourModeImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    // bound views are not cleared
  }
}
