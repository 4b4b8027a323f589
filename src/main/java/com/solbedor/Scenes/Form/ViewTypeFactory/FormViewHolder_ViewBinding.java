/*
 * Fills FormViewHolder's view fields from the row layout; subclass bindings call this constructor
 * first so the status icon and info text are set before their own fields.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.solbedor.R;

public class FormViewHolder_ViewBinding implements Unbinder {
  public FormViewHolder_ViewBinding(FormViewHolder target, View source) {
    target.requiredSign = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.requiredSign, "field 'requiredSign'", ImageView.class);
    target.infoView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.infoView, "field 'infoView'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
