/*
 * Binds a voice view holder: after the base binding, it finds the module button, icon and name
 * views by id and stores them in the holder's fields, failing if one is missing or of another
 * type.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder_ViewBinding;

public class VoiceViewTypeManager$VoiceViewHolder_ViewBinding extends FormViewHolder_ViewBinding {

  public VoiceViewTypeManager$VoiceViewHolder_ViewBinding(VoiceViewTypeManager.VoiceViewHolder target, View source) {
    super(target, source);

    target.voiceButton = Utils.findRequiredViewAsType(source, R.id.moduleBtn, "field 'voiceButton'", LinearLayout.class);
    target.voiceIcon = Utils.findRequiredViewAsType(source, R.id.moduleIcon, "field 'voiceIcon'", ImageView.class);
    target.voiceName = Utils.findRequiredViewAsType(source, R.id.moduleName, "field 'voiceName'", TextView.class);
  }

  /**
   * Empty, so the fields set above are not cleared.
   */
  @Override
  public void unbind() {
  }
}
