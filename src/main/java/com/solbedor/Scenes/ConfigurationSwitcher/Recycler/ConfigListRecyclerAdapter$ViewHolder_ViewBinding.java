/*
 * Assigns the ten view fields of a config-list ViewHolder by looking each one up by resource id in
 * the row's root view. The field label is used in the error raised when a view is missing. Eight
 * lookups also check the view's type. errorImageView and configRow are taken as plain Views,
 * although the adapter later casts configRow to FrameLayout. unbind is empty, so the holder keeps
 * its references.
 */
package com.solbedor.Scenes.ConfigurationSwitcher.Recycler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class ConfigListRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  public ConfigListRecyclerAdapter$ViewHolder_ViewBinding(ConfigListRecyclerAdapter.ViewHolder target,
      View source) {
    target.infoBtn = Utils.findRequiredViewAsType(source, R.id.infoBtn, "field 'infoBtn'", ImageView.class);
    target.configThumb = Utils.findRequiredViewAsType(source, R.id.configThumb, "field 'configThumb'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.thumbnail_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.errorImageView = Utils.findRequiredView(source, R.id.error_image_view, "field 'errorImageView'");
    target.configurationLetterThumbnail = Utils.findRequiredViewAsType(source, R.id.configuration_letter_thumbnail, "field 'configurationLetterThumbnail'", TextView.class);
    target.configName = Utils.findRequiredViewAsType(source, R.id.configName, "field 'configName'", TextView.class);
    target.storageId = Utils.findRequiredViewAsType(source, R.id.storageId, "field 'storageId'", TextView.class);
    target.configRow = Utils.findRequiredView(source, R.id.configRow, "field 'configRow'");
    target.configBackground = Utils.findRequiredViewAsType(source, R.id.config_background, "field 'configBackground'", LinearLayout.class);
    // thumbnailContainer is looked up by the thumbContainer id, not by an id matching its own
    // name.
    target.thumbnailContainer = Utils.findRequiredViewAsType(source, R.id.thumbContainer, "field 'thumbnailContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
  }
}
