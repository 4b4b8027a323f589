/*
 * Copies the button, icon and name views of the inflated row into an OcrDetectorViewHolder after
 * the parent binding fills the shared holder fields.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder_ViewBinding;

public class OcrDetectorViewTypeManager$OcrDetectorViewHolder_ViewBinding extends FormViewHolder_ViewBinding {
  public OcrDetectorViewTypeManager$OcrDetectorViewHolder_ViewBinding(
      OcrDetectorViewTypeManager.OcrDetectorViewHolder target, View source) {
    super(target, source);

    // Each lookup throws, naming the field, when the id is missing from the layout or the view is
    // not of the requested type.
    target.photosButton = Utils.findRequiredViewAsType(source, R.id.moduleBtn, "field 'photosButton'", LinearLayout.class);
    target.photosIcon = Utils.findRequiredViewAsType(source, R.id.moduleIcon, "field 'photosIcon'", ImageView.class);
    target.photosName = Utils.findRequiredViewAsType(source, R.id.moduleName, "field 'photosName'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
