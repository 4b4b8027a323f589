/*
 * Binds the policy row's button, icon and name views by id onto the holder, after the superclass
 * has bound the shared holder views. A missing id, or a view of the wrong type, ends in an error
 * that names the field.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder_ViewBinding;

public class PolicyOCRViewTypeManager$PolicyViewHolder_ViewBinding extends FormViewHolder_ViewBinding {
  public PolicyOCRViewTypeManager$PolicyViewHolder_ViewBinding(PolicyOCRViewTypeManager.PolicyViewHolder target,
      View source) {
    super(target, source);

    target.photosButton = Utils.findRequiredViewAsType(source, R.id.moduleBtn, "field 'photosButton'", LinearLayout.class);
    target.photosIcon = Utils.findRequiredViewAsType(source, R.id.moduleIcon, "field 'photosIcon'", ImageView.class);
    target.photosName = Utils.findRequiredViewAsType(source, R.id.moduleName, "field 'photosName'", TextView.class);
  }

  /**
   * Empty, so the holder keeps the bound views after unbinding.
   */
  @Override
  public void unbind() {
  }
}
