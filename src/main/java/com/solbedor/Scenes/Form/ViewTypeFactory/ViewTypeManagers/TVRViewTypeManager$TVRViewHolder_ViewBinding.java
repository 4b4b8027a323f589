/*
 * Binds the TVR row's button, icon and name views to the holder's fields by resource id, after the
 * parent binding has bound the shared form views.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder_ViewBinding;

public class TVRViewTypeManager$TVRViewHolder_ViewBinding extends FormViewHolder_ViewBinding {
  private TVRViewTypeManager.TVRViewHolder target;

  public TVRViewTypeManager$TVRViewHolder_ViewBinding(TVRViewTypeManager.TVRViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup reads from source, and ButterKnife fails with an exception naming the quoted
    // field if the id is absent or the view has another type.
    target.tvrBtn = Utils.findRequiredViewAsType(source, R.id.moduleBtn, "field 'tvrBtn'", LinearLayout.class);
    target.tvrIcon = Utils.findRequiredViewAsType(source, R.id.moduleIcon, "field 'tvrIcon'", ImageView.class);
    target.tvrName = Utils.findRequiredViewAsType(source, R.id.moduleName, "field 'tvrName'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
