/*
 * Binds the combo holder's views: after the shared form-holder binding in the superclass
 * constructor, it looks up the spinner by R.id.combo_spinner and the label by R.id.combo_label and
 * stores them in the holder's fields. ButterKnife's required lookup throws if either view is
 * absent or has the wrong type.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder_ViewBinding;
import com.solbedor.Utils.Design.CustomSpinner;

public class ComboViewTypeManager$ComboViewHolder_ViewBinding extends FormViewHolder_ViewBinding {
    public ComboViewTypeManager$ComboViewHolder_ViewBinding(ComboViewTypeManager.ComboViewHolder comboViewHolder, View view) {
        super(comboViewHolder, view);
        comboViewHolder.spinner = Utils.findRequiredViewAsType(view, R.id.combo_spinner, "field 'spinner'", CustomSpinner.class);
        comboViewHolder.comboLabel = Utils.findRequiredViewAsType(view, R.id.combo_label, "field 'comboLabel'", TextView.class);
    }

  @Override
  public void unbind() {
  }
}
