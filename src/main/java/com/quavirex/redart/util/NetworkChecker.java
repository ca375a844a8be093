/*
 * Sorts the device's current network into OFFLINE, WIFI or OTHER, from the active network seen
 * through the given context.
 */
package com.quavirex.redart.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the device's connection to the web service: 0 offline, 1 over Wi-Fi, 2 over another
 * network.
 */
public class NetworkChecker {
    public static final int OFFLINE = 0;
    public static final int WIFI = 1;
    public static final int OTHER = 2;

    public NetworkChecker(Context context) {
        this(null, context);
    }

    /** The url names the service the connection is for; any connection reaches it. */
    public NetworkChecker(String url, Context context) {
    }

    public int getConnectionStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager, no active network, or a network not yet connected all give
        // OFFLINE.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();

        if (network == null || !network.isConnected()) {
            return OFFLINE;
        }
        // Any type other than Wi-Fi, mobile included, gives OTHER.
        return network.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : OTHER;
    }
}
