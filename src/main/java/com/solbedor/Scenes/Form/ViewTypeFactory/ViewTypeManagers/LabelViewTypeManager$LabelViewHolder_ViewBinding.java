/*
 * Binds the single text view of a label row into a LabelViewHolder after the parent binding fills
 * the shared holder fields.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder_ViewBinding;

public class LabelViewTypeManager$LabelViewHolder_ViewBinding extends FormViewHolder_ViewBinding {
  public LabelViewTypeManager$LabelViewHolder_ViewBinding(LabelViewTypeManager.LabelViewHolder target, View source) {
    super(target, source);

    // Throws with the field name if the layout has no TextView with this id.
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
