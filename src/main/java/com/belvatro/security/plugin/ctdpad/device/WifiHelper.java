/*
 * Wraps the system WifiManager, fetched once from the given Context, to report whether WiFi is
 * switched on and the SSID of the current connection.
 */
package com.belvatro.security.plugin.ctdpad.device;

import android.content.Context;
import android.net.wifi.WifiManager;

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
