/*
 * Binds the checkbox row's switch from R.id.switch_view after the base constructor binds the
 * status icon and info text; a missing switch view makes the lookup throw.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder_ViewBinding;

public class CheckboxViewTypeManager$CheckboxViewHolder_ViewBinding extends FormViewHolder_ViewBinding {
  public CheckboxViewTypeManager$CheckboxViewHolder_ViewBinding(
      CheckboxViewTypeManager.CheckboxViewHolder target, View source) {
    super(target, source);

    target.switchView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.switch_view, "field 'switchView'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
  }
}
