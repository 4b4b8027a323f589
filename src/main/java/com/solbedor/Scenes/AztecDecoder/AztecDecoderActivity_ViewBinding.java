/*
 * Wires the views of the Aztec decoder screen into fields of AztecDecoderActivity by looking each
 * one up by resource id in the given root view. The constructor does all the work, so the target's
 * fields are usable as soon as it returns, and unbind does nothing.
 */
package com.solbedor.Scenes.AztecDecoder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class AztecDecoderActivity_ViewBinding implements Unbinder {
    /**
     * Each Butter Knife lookup throws if the id is not found in source, and the AsType variants
     * also check the view's class, so a layout missing any of these ids fails here rather than
     * later.
     */
    public AztecDecoderActivity_ViewBinding(AztecDecoderActivity target, View source) {
        target.cameraPreviewContainer = Utils.findRequiredViewAsType(source, R.id.cameraPreviewContainer, "field 'cameraPreviewContainer'", ViewGroup.class);
        target.previewFront = Utils.findRequiredViewAsType(source, R.id.previewFront, "field 'previewFront'", RelativeLayout.class);
        target.decoderBorderHolder = Utils.findRequiredView(source, R.id.decoderBorderHolder, "field 'decoderBorderHolder'");
        target.actionBarLayout = Utils.findRequiredViewAsType(source, R.id.aztec_activity_action_bar, "field 'actionBarLayout'", RelativeLayout.class);
        target.inputBtn = Utils.findRequiredView(source, R.id.inputBtn, "field 'inputBtn'");
        target.backBtn = Utils.findRequiredView(source, R.id.back_button, "field 'backBtn'");
        target.pairingHint = Utils.findRequiredViewAsType(source, R.id.about_snp, "field 'pairingHint'", LinearLayout.class);
        target.snpLink = Utils.findRequiredView(source, R.id.snp_link, "field 'snpLink'");
        target.blackScreen = Utils.findRequiredView(source, R.id.aztec_black_screen, "field 'blackScreen'");
    }

  @Override
  public void unbind() {
  }
}
