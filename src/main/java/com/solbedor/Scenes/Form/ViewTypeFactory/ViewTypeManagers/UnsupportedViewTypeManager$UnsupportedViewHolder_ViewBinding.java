/*
 * Binds the single label view of the unsupported-module row by id onto the holder, after the
 * superclass binding. A missing or wrongly typed view raises an error naming the field.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder_ViewBinding;

public class UnsupportedViewTypeManager$UnsupportedViewHolder_ViewBinding extends FormViewHolder_ViewBinding {
  public UnsupportedViewTypeManager$UnsupportedViewHolder_ViewBinding(
      UnsupportedViewTypeManager.UnsupportedViewHolder target, View source) {
    super(target, source);

    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
  }

  /**
   * Does nothing, so the label reference stays on the holder.
   */
  @Override
  public void unbind() {
  }
}
