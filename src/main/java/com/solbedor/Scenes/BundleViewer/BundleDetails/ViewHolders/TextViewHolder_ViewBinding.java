/*
 * Fills TextViewHolder.value, cast to TextView, and valueContainer, a plain view, from R.id.value
 * and R.id.value_container. Both are required and fail, naming the field, if absent.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class TextViewHolder_ViewBinding implements Unbinder {
  public TextViewHolder_ViewBinding(TextViewHolder target, View source) {
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", TextView.class);
    target.valueContainer = Utils.findRequiredView(source, R.id.value_container, "field 'valueContainer'");
  }

  @Override
  public void unbind() {
  }
}
