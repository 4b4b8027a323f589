/*
 * Looks up the main screen's toolbar, title, overlays, fragment container, bottom bar and five tab
 * buttons inside source and assigns them to MainScreenActivity's fields, casting typed lookups to
 * Toolbar, TextView or ViewGroup.
 */
package com.solbedor.Scenes.MainScreen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class MainScreenActivity_ViewBinding implements Unbinder {
  public MainScreenActivity_ViewBinding(MainScreenActivity target, View source) {
    // Each findRequired call throws when its id is missing, and each typed call also throws when
    // the view has another type; the quoted field name goes into that message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'toolbarTitleView'", TextView.class);
    target.toolbarHidingView = Utils.findRequiredView(source, R.id.toolbar_hiding_view, "field 'toolbarHidingView'");
    target.hidingView = Utils.findRequiredView(source, R.id.hiding_view, "field 'hidingView'");
    target.loadingTextView = Utils.findRequiredView(source, R.id.loading_intro_text, "field 'loadingTextView'");
    // This is the only lookup that allows a missing view: if the layout has no toolbar_elevation,
    // the field becomes null, so code that uses it must check for null.
    target.toolbarElevation = source.findViewById(R.id.toolbar_elevation);
    target.fragment_container = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragment_container'", ViewGroup.class);
    target.bottomBarElevation = Utils.findRequiredView(source, R.id.bottom_bar_elevation, "field 'bottomBarElevation'");
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'bottomBar'", ViewGroup.class);
    target.home_screen_button = Utils.findRequiredViewAsType(source, R.id.home_screen_button, "field 'home_screen_button'", ViewGroup.class);
    target.clipboard_button = Utils.findRequiredViewAsType(source, R.id.clipboard_button, "field 'clipboard_button'", ViewGroup.class);
    target.settings_button = Utils.findRequiredViewAsType(source, R.id.settings_button, "field 'settings_button'", ViewGroup.class);
    target.pair_button = Utils.findRequiredViewAsType(source, R.id.pair_button, "field 'pair_button'", ViewGroup.class);
    target.configurations_button = Utils.findRequiredViewAsType(source, R.id.configurations_button, "field 'configurations_button'", ViewGroup.class);
  }

  @Override
  public void unbind() {
  }
}
