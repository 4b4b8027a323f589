// Stand-in for the Custom Tabs sample's ServiceConnection (not published): passes connection events on to a callback.
package org.chromium.customtabsclient.shared;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public class ServiceConnection extends CustomTabsServiceConnection {
    private final WeakReference<ServiceConnectionCallback> callback;

    public ServiceConnection(ServiceConnectionCallback callback) {
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        ServiceConnectionCallback target = callback.get();
        if (target != null) target.onServiceConnected(client);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ServiceConnectionCallback target = callback.get();
        if (target != null) target.onServiceDisconnected();
    }
}
