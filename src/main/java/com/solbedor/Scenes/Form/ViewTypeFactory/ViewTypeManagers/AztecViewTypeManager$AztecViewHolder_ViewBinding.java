/*
 * Binds the Aztec row's button, icon and name from the shared module button layout's generic
 * moduleBtn, moduleIcon and moduleName ids, after the base constructor has bound the status icon
 * and info text. Each of these three lookups throws if the view is missing or of another type.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder_ViewBinding;

public class AztecViewTypeManager$AztecViewHolder_ViewBinding extends FormViewHolder_ViewBinding {
  public AztecViewTypeManager$AztecViewHolder_ViewBinding(AztecViewTypeManager.AztecViewHolder target,
      View source) {
    super(target, source);

    target.aztecBtn = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.moduleBtn, "field 'aztecBtn'", LinearLayout.class);
    target.aztecIcon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.moduleIcon, "field 'aztecIcon'", ImageView.class);
    target.aztecName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.moduleName, "field 'aztecName'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
