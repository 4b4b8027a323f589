/*
 * Finds the text field and its surrounding input layout by id and assigns them to the holder,
 * after the superclass has bound the common holder views. A missing id, or a view of the wrong
 * type, raises an error naming the field.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder_ViewBinding;

public class TextboxViewTypeManager$TextboxViewHolder_ViewBinding extends FormViewHolder_ViewBinding {
  public TextboxViewTypeManager$TextboxViewHolder_ViewBinding(TextboxViewTypeManager.TextboxViewHolder target,
      View source) {
    super(target, source);

    target.editText = Utils.findRequiredViewAsType(source, R.id.textBox, "field 'editText'", EditText.class);
    target.inputLayout = Utils.findRequiredViewAsType(source, R.id.textInputLayout, "field 'inputLayout'", TextInputLayout.class);
  }

  /**
   * Empty: the holder keeps its references after unbinding.
   */
  @Override
  public void unbind() {
  }
}
