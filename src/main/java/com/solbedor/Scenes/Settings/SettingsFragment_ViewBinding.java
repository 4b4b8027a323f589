/*
 * Connects a SettingsFragment to its inflated layout by finding each view by resource id and
 * storing it in the matching protected field. ButterKnife.bind in onCreateView runs this
 * constructor, so the fields are set only once the layout exists.
 */
package com.solbedor.Scenes.Settings;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    // Each lookup is required: if the id is missing from the layout, ButterKnife throws an
    // IllegalStateException naming the field, so a renamed or removed layout id fails as soon as
    // the settings screen is created. The typed variant also checks the view's class and throws if
    // it differs.
    target.versionTV = Utils.findRequiredViewAsType(source, R.id.version, "field 'versionTV'", TextView.class);
    target.storageIdTV = Utils.findRequiredViewAsType(source, R.id.storageId, "field 'storageIdTV'", TextView.class);
    target.resetUidBT = Utils.findRequiredViewAsType(source, R.id.resetUidBtn, "field 'resetUidBT'", Button.class);
    target.scalingSwitcher = Utils.findRequiredViewAsType(source, R.id.scalingSwitcher, "field 'scalingSwitcher'", SwitchCompat.class);
    // Fields declared as plain View use the untyped lookup, so any widget at that id is accepted.
    target.clearCacheBT = Utils.findRequiredView(source, R.id.clrCache, "field 'clearCacheBT'");
    target.endpointContainer = Utils.findRequiredView(source, R.id.endpointContainer, "field 'endpointContainer'");
    target.currentEndpoint = Utils.findRequiredViewAsType(source, R.id.currentEndpoint, "field 'currentEndpoint'", TextView.class);
    target.newEndpoint = Utils.findRequiredViewAsType(source, R.id.newEndpoint, "field 'newEndpoint'", AutoCompleteTextView.class);
    target.saveEndpoint = Utils.findRequiredView(source, R.id.saveEndpoint, "field 'saveEndpoint'");
    target.restoreDefault = Utils.findRequiredView(source, R.id.restoreDefault, "field 'restoreDefault'");
    target.resetStorageDataBtn = Utils.findRequiredView(source, R.id.resetStorages, "field 'resetStorageDataBtn'");
    target.licenseAgreementBtn = Utils.findRequiredView(source, R.id.view_group_license_agreement, "field 'licenseAgreementBtn'");
    target.textureSwitcherContainer = Utils.findRequiredView(source, R.id.texture_switcher_container, "field 'textureSwitcherContainer'");
    target.textureSwitcher = Utils.findRequiredViewAsType(source, R.id.texture_switcher, "field 'textureSwitcher'", SwitchCompat.class);
    // The libraries and intro rows must be LinearLayout to match the field types.
    target.librariesInfo = Utils.findRequiredViewAsType(source, R.id.libraries_info, "field 'librariesInfo'", LinearLayout.class);
    target.showIntro = Utils.findRequiredViewAsType(source, R.id.show_intro, "field 'showIntro'", LinearLayout.class);
    target.deviceIdWrapper = Utils.findRequiredView(source, R.id.deviceIdWrapper, "field 'deviceIdWrapper'");
    target.deviceIdTextView = Utils.findRequiredViewAsType(source, R.id.deviceId, "field 'deviceIdTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
