/*
 * Copies the button, icon and name views of the inflated row into a DocumentViewHolder once the
 * parent binding has filled the shared holder fields.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder_ViewBinding;

public class DocumentViewTypeManager$DocumentViewHolder_ViewBinding extends FormViewHolder_ViewBinding {
  public DocumentViewTypeManager$DocumentViewHolder_ViewBinding(DocumentViewTypeManager.DocumentViewHolder target,
      View source) {
    super(target, source);

    // Each lookup throws, naming the field, if the layout lacks that id or the view there has
    // another type.
    target.documentBtn = Utils.findRequiredViewAsType(source, R.id.moduleBtn, "field 'documentBtn'", LinearLayout.class);
    target.documentIcon = Utils.findRequiredViewAsType(source, R.id.moduleIcon, "field 'documentIcon'", ImageView.class);
    target.documentName = Utils.findRequiredViewAsType(source, R.id.moduleName, "field 'documentName'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
