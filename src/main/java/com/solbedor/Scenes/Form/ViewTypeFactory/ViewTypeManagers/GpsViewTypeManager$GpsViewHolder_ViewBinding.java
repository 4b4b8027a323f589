/*
 * Fills a GpsViewHolder's label, coordinate text, info text, clickable row and progress bar from
 * the inflated GPS item after the parent binding handles the shared fields.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder_ViewBinding;

public class GpsViewTypeManager$GpsViewHolder_ViewBinding extends FormViewHolder_ViewBinding {
  public GpsViewTypeManager$GpsViewHolder_ViewBinding(GpsViewTypeManager.GpsViewHolder target, View source) {
    super(target, source);

    target.gpsLabelView = Utils.findRequiredViewAsType(source, R.id.gps_label, "field 'gpsLabelView'", TextView.class);
    target.gpsView = Utils.findRequiredViewAsType(source, R.id.gps_content, "field 'gpsView'", TextView.class);
    // The target's declared type is GpsViewHolder, so this sets the infoView that class declares,
    // which is the one createView writes module info into.
    target.infoView = Utils.findRequiredViewAsType(source, R.id.infoView, "field 'infoView'", TextView.class);
    target.gpsRow = Utils.findRequiredView(source, R.id.gps_row, "field 'gpsRow'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
  }
}
