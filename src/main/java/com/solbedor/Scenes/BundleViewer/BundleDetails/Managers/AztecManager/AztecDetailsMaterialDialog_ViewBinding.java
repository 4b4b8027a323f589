/*
 * Looks up each of the dialog's views by id in the inflated layout and assigns them to its public
 * fields, failing if a required view is missing.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.Managers.AztecManager;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solbedor.R;

public class AztecDetailsMaterialDialog_ViewBinding implements Unbinder {

  public AztecDetailsMaterialDialog_ViewBinding(final AztecDetailsMaterialDialog target, View source) {
    target.titleView = Utils.findRequiredViewAsType(source, R.id.aztec_title, "field 'titleView'", TextView.class);
    target.shareButton = Utils.findRequiredView(source, R.id.share_aztec, "field 'shareButton'");
    target.contentView = Utils.findRequiredViewAsType(source, R.id.aztec_content, "field 'contentView'", TextView.class);
    target.cancelButton = Utils.findRequiredView(source, R.id.cancel_button, "field 'cancelButton' and method 'cancelDialog'");
    // The debouncing listener collapses rapid repeat taps into one dismiss call; this is the only
    // click wiring cancelButton gets.
    target.cancelButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelDialog();
      }
    });
    target.scanAgainButton = Utils.findRequiredView(source, R.id.scan_again_button, "field 'scanAgainButton'");
  }

  @Override
  public void unbind() {
  }
}
