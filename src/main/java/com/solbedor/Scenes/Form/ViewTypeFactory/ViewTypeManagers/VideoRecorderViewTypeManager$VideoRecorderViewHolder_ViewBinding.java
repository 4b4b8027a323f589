/*
 * Binds a video recorder view holder: after the base binding, it looks up the module button, icon
 * and name views by id and stores them in the holder's fields, failing if a view is missing or of
 * another type.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder_ViewBinding;

public class VideoRecorderViewTypeManager$VideoRecorderViewHolder_ViewBinding extends FormViewHolder_ViewBinding {

  public VideoRecorderViewTypeManager$VideoRecorderViewHolder_ViewBinding(VideoRecorderViewTypeManager.VideoRecorderViewHolder target, View source) {
    super(target, source);

    target.videoRecorderBtn = Utils.findRequiredViewAsType(source, R.id.moduleBtn, "field 'videoRecorderBtn'", LinearLayout.class);
    target.videoRecorderIcon = Utils.findRequiredViewAsType(source, R.id.moduleIcon, "field 'videoRecorderIcon'", ImageView.class);
    target.videoRecorderName = Utils.findRequiredViewAsType(source, R.id.moduleName, "field 'videoRecorderName'", TextView.class);
  }

  /**
   * Empty, so the fields set above are not cleared.
   */
  @Override
  public void unbind() {
  }
}
