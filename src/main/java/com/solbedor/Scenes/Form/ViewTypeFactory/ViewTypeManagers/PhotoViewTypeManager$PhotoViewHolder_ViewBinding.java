/*
 * Finds the photo row's button, icon and name views in the inflated layout by their ids and stores
 * them on the holder, after the superclass has bound the holder's shared views. Any id that is
 * missing, or that points at a view of another type, fails with an error naming the field.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder_ViewBinding;

public class PhotoViewTypeManager$PhotoViewHolder_ViewBinding extends FormViewHolder_ViewBinding {
  public PhotoViewTypeManager$PhotoViewHolder_ViewBinding(PhotoViewTypeManager.PhotoViewHolder target,
      View source) {
    super(target, source);

    target.photosButton = Utils.findRequiredViewAsType(source, R.id.moduleBtn, "field 'photosButton'", LinearLayout.class);
    target.photosIcon = Utils.findRequiredViewAsType(source, R.id.moduleIcon, "field 'photosIcon'", ImageView.class);
    target.photosName = Utils.findRequiredViewAsType(source, R.id.moduleName, "field 'photosName'", TextView.class);
  }

  /**
   * Does nothing, so the holder keeps its view references after unbinding.
   */
  @Override
  public void unbind() {
  }
}
