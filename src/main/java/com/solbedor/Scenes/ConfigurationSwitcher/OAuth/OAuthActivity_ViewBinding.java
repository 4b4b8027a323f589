/*
 * Fills the toolbar, title and webView fields of an OAuthActivity by calling Utils.c on the source
 * view with each view's resource id, a field label and the expected type. unbind is empty, so the
 * fields keep their values.
 */
package com.solbedor.Scenes.ConfigurationSwitcher.OAuth;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class OAuthActivity_ViewBinding implements Unbinder {
  public OAuthActivity_ViewBinding(OAuthActivity target, View source) {
    target.toolbar = Utils.c(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title = Utils.c(source, R.id.title, "field 'title'", TextView.class);
    target.webView = Utils.c(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
  }
}
