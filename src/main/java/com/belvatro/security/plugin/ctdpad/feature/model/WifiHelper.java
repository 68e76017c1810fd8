/*
 * Wraps the system WifiManager, which the constructor fetches once from the given context.
 * isEnabled and getSsid each ask it for live state at call time.
 */
package com.belvatro.security.plugin.ctdpad.feature.model;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Provides access to wifi device info and wifi state
 */
public class WifiHelper {
    private final WifiManager wifiManager;

    public WifiHelper(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public String getSsid() {
        return wifiManager.getConnectionInfo().getSSID();
    }
}
