// Stand-in for the Custom Tabs sample helper (org.chromium.customtabsclient.shared, not published): asks androidx.browser for the package.
package org.chromium.customtabsclient.shared;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;

public class CustomTabsHelper {
    /** The default browser if it supports Custom Tabs, else another package that does; null if none. */
    public static String getPackageNameToUse(Context context) {
        return CustomTabsClient.getPackageName(context, null);
    }
}
