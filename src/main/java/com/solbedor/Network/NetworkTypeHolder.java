/*
 * Shared connection label, "3G" until NetworkSpeedManager.updateNetworkType first runs.
 */
package com.solbedor.Network;

public class NetworkTypeHolder {
    public static String networkType = "3G";
}
