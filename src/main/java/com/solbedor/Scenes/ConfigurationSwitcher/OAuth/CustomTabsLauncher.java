/*
 * Connects to a Custom Tabs browser service and opens URLs in Custom Tabs. bind finds a usable
 * browser package and binds a ServiceConnection that calls back into onServiceConnected and
 * onServiceDisconnected; these store or clear the client and notify the ConnectionListener when
 * one is set. getSession builds a session from that client on demand, and disconnect unbinds and
 * resets all state. The static launch works without binding: it opens the URI in the chosen
 * browser, or hands it to a FallbackListener when no package is found.
 */
package com.solbedor.Scenes.ConfigurationSwitcher.OAuth;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import org.chromium.customtabsclient.shared.CustomTabsHelper;
import org.chromium.customtabsclient.shared.ServiceConnection;
import org.chromium.customtabsclient.shared.ServiceConnectionCallback;

public class CustomTabsLauncher implements ServiceConnectionCallback {
  public interface ConnectionListener {
    void onConnected();

    void onDisconnected();
  }

  public interface FallbackListener {
    void onFallback(Activity activity, Uri uri);
  }

  private CustomTabsClient client;
  private CustomTabsSession session;
  private ConnectionListener listener;
  private CustomTabsServiceConnection connection;

  /**
   * Returns early when bind never created a connection, so calling it again after a disconnect
   * does nothing.
   */
  public void disconnect(Activity activity) {

    if (connection == null) {
      return;
    }

    activity.unbindService(connection);

    client = null;
    session = null;
    connection = null;
  }

  @Override
  public void onServiceConnected(CustomTabsClient client) {
    this.client = client;
    this.client.warmup(0L);
    if (listener != null) {
      listener.onConnected();
    }
  }

  @Override
  public void onServiceDisconnected() {
    client = null;
    session = null;

    if (listener != null) {
      listener.onDisconnected();
    }
  }

  /**
   * Returns null until the service is connected. The first call after connecting creates one
   * session with no callback, and later calls reuse it until a disconnect clears it.
   */
  public CustomTabsSession getSession() {
    if (client == null) {
      session = null;
    } else if (session == null) {
      session = client.newSession(null);
    }

    return session;
  }

  public static void launch(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
      FallbackListener fallbackListener) {
    String packageName = CustomTabsHelper.getPackageNameToUse(activity);


    if (packageName == null) {
      if (fallbackListener != null) {
        fallbackListener.onFallback(activity, uri);
      }

    } else {
      customTabsIntent.intent.setPackage(packageName);
      customTabsIntent.launchUrl(activity, uri);
    }
  }


  public void bind(Activity activity) {

    if (client != null) {
      return;
    }

    String packageName = CustomTabsHelper.getPackageNameToUse(activity);
    if (packageName == null) {
      return;
    }

    // onServiceDisconnected keeps the connection, so a rebind releases the old one first.
    if (connection != null) {
      activity.unbindService(connection);
    }
    connection = new ServiceConnection(this);
    CustomTabsClient.bindCustomTabsService(activity, packageName, connection);
  }

}
