// Stand-in for the Custom Tabs sample's ServiceConnectionCallback (not published): told when the Custom Tabs service comes and goes.
package org.chromium.customtabsclient.shared;

import androidx.browser.customtabs.CustomTabsClient;

public interface ServiceConnectionCallback {
    void onServiceConnected(CustomTabsClient client);

    void onServiceDisconnected();
}
