/*
 * Looks up the signature row's button, icon and name views by id and assigns them to the holder,
 * once the superclass has bound the holder's shared views. A missing id, or a view of an
 * unexpected type, raises an error that names the field.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder_ViewBinding;

public class SignatureViewTypeManager$SignatureViewHolder_ViewBinding extends FormViewHolder_ViewBinding {
  public SignatureViewTypeManager$SignatureViewHolder_ViewBinding(SignatureViewTypeManager.SignatureViewHolder target,
      View source) {
    super(target, source);

    target.signatureButton = Utils.findRequiredViewAsType(source, R.id.moduleBtn, "field 'signatureButton'", LinearLayout.class);
    target.signatureIcon = Utils.findRequiredViewAsType(source, R.id.moduleIcon, "field 'signatureIcon'", ImageView.class);
    target.signatureName = Utils.findRequiredViewAsType(source, R.id.moduleName, "field 'signatureName'", TextView.class);
  }

  /**
   * Does nothing; the holder's view fields are not cleared here.
   */
  @Override
  public void unbind() {
  }
}
