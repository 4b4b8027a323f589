/*
 * Connects the fragment to its inflated layout. The constructor looks up each view by id and
 * writes it into one of the fragment's fields, and unbind clears those fields again.
 * ButterKnife.bind in the fragment's onCreateView creates this class, so every id listed here must
 * exist in fragment_configuration_details. The fragment's fields are protected rather than private
 * because this class, in the same package, assigns them directly.
 */
package com.solbedor.Scenes.ConfigurationDetails;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class ConfigurationDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind call returns early instead of clearing fields again.
   */
  private ConfigurationDetailsFragment target;

  /**
   * Each findRequired lookup throws when its id is missing or the view has the wrong type. The
   * quoted field text names the field in that error message.
   */
  public ConfigurationDetailsFragment_ViewBinding(ConfigurationDetailsFragment target, View source) {
    this.target = target;
    target.configLogo = Utils.findRequiredViewAsType(source, R.id.configLogo, "field 'configLogo'", ImageView.class);
    target.storageID = Utils.findRequiredViewAsType(source, R.id.storageID, "field 'storageID'", TextView.class);
    // The field name and the layout id differ: configIdTV is bound to R.id.configId, and
    // configHashTV to R.id.configHash.
    target.configIdTV = Utils.findRequiredViewAsType(source, R.id.configId, "field 'configIdTV'", TextView.class);
    target.configHashTV = Utils.findRequiredViewAsType(source, R.id.configHash, "field 'configHashTV'", TextView.class);
    target.configName = Utils.findRequiredViewAsType(source, R.id.configName, "field 'configName'", TextView.class);
    // Containers and wrappers are bound as plain View, since only visibility, alpha, padding or
    // animation is used on them.
    target.topImagesContainer = Utils.findRequiredView(source, R.id.top_images_container, "field 'topImagesContainer'");
    target.aztecContainer = Utils.findRequiredView(source, R.id.aztec_container, "field 'aztecContainer'");
    target.aztecImageView = Utils.findRequiredViewAsType(source, R.id.aztec_image, "field 'aztecImageView'", ImageView.class);
    target.aztecProgressBar = Utils.findRequiredViewAsType(source, R.id.aztec_progress_bar, "field 'aztecProgressBar'", ProgressBar.class);
    target.aztecErrorImage = Utils.findRequiredViewAsType(source, R.id.aztec_error_image, "field 'aztecErrorImage'", ImageView.class);
    target.aztecLoadingBackground = Utils.findRequiredView(source, R.id.aztec_loading_background, "field 'aztecLoadingBackground'");
    target.resetStorage = Utils.findRequiredView(source, R.id.resetStorage, "field 'resetStorage'");
    target.resetStorageDefault = Utils.findRequiredView(source, R.id.resetStorageDefault, "field 'resetStorageDefault'");
    target.storageIdWrapper = Utils.findRequiredView(source, R.id.storageIdWrapper, "field 'storageIdWrapper'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  /**
   * Clears the bound view fields so the target no longer references the views after unbind.
   */
  @Override
  public void unbind() {
    ConfigurationDetailsFragment target = this.target;
    if (target == null) return;
    this.target = null;

    target.configLogo = null;
    target.storageID = null;
    target.configIdTV = null;
    target.configHashTV = null;
    target.configName = null;
    target.topImagesContainer = null;
    target.aztecContainer = null;
    target.aztecImageView = null;
    target.aztecProgressBar = null;
    target.aztecErrorImage = null;
    target.aztecLoadingBackground = null;
    target.resetStorage = null;
    target.resetStorageDefault = null;
    target.storageIdWrapper = null;
    target.progressBar = null;
  }
}
