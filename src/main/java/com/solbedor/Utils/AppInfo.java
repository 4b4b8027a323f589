package com.solbedor.Utils;

/**
 * App-wide values sent with requests. userAgentOverride holds the current storage id.
 */
public class AppInfo {

    public static final String USER_AGENT = "SolbeDor/1.13.10 (Android)";

    public static String userAgentOverride;
}
