/*
 * Labels the current connection as "2G", "3G" or "4G", stores the label in
 * NetworkTypeHolder.networkType, and maps it to a fixed set of connect, read and write timeouts in
 * seconds. updateNetworkType writes the shared label and getTimeouts reads it. Timeouts therefore
 * reflect the network only after an update has run; before that, they use the holder's initial
 * "3G". A Wi-Fi connection is labelled "4G".
 */
package com.solbedor.Network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.concurrent.TimeUnit;

public class NetworkSpeedManager {
    /**
     * Any network type not listed below, including unknown, yields "3G".
     */
    private static String getNetworkGeneration(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                break;
        }

        return "3G";
    }

    /**
     * Any Throwable raised while querying the system services sets the label to "3G", so every
     * call writes a label.
     */
    public static void updateNetworkType(Context context) {
        try {
            if (isWifiConnected(context)) {
                NetworkTypeHolder.networkType = "4G";
            } else {
                NetworkTypeHolder.networkType = NetworkSpeedManager.getNetworkGeneration(context);
            }
        } catch (Throwable t) {
            NetworkTypeHolder.networkType = "3G";
        }
    }

    /**
     * Checks only the active network. A null result, meaning there is no active network, counts as
     * not on Wi-Fi, so the cellular type is used.
     */
    private static boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connManager.getActiveNetworkInfo();
        return wifiInfo != null && wifiInfo.getType() == ConnectivityManager.TYPE_WIFI && wifiInfo.isConnected();
    }

    /**
     * Returns a new object on each call. A label other than the three known ones gets the medium
     * set.
     */
    public static Timeouts getTimeouts() {
        switch (NetworkTypeHolder.networkType) {
            case "2G": return new SlowTimeouts();
            case "3G": return new MediumTimeouts();
            case "4G": return new FastTimeouts();
            default: return new MediumTimeouts();
        }
    }

    /**
     * Connect 50, read 56 and write 56 seconds. The constructor takes them in connect, read, write
     * order.
     */
    static class SlowTimeouts extends Timeouts {
        public SlowTimeouts() {
            super(TimeUnit.SECONDS, 50, 56, 56);
        }
    }

    static class MediumTimeouts extends Timeouts {
        public MediumTimeouts() {
            super(TimeUnit.SECONDS, 40, 45, 45);
        }
    }

    static class FastTimeouts extends Timeouts {
        public FastTimeouts() {
            super(TimeUnit.SECONDS, 30, 38, 38);
        }
    }

    /**
     * Plain holder of three durations sharing one TimeUnit. The fields are public and can be
     * changed after construction.
     */
    public static class Timeouts {
        public int connectTimeout, readTimeout, writeTimeout;
        public TimeUnit unit;

        public Timeouts(TimeUnit unit, int connectTimeout, int readTimeout, int writeTimeout) {
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
            this.writeTimeout = writeTimeout;
            this.unit = unit;
        }

    }
}
