/*
 * Fills CheckboxViewHolder.checkBox from the view with id R.id.checkbox, cast to CheckBox. A
 * missing view, or one of another type, fails with a message naming the field.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class CheckboxViewHolder_ViewBinding implements Unbinder {
  public CheckboxViewHolder_ViewBinding(CheckboxViewHolder target, View source) {
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
  }
}
