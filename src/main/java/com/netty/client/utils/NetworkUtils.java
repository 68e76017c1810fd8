/*
 * Answers two Wi-Fi questions from Android system services: whether the active network is Wi-Fi,
 * and whether the Wi-Fi radio is on or turning on.
 */
package com.netty.client.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {

    public static boolean isWifiConnected(Context context) {
        // Stays false for a null context, no active network, or a NullPointerException caught
        // below.
        boolean isConnectedWifi = false;
        if (context != null) {
            // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                //是否连接的是WIFI
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (connectivityManager != null && networkInfo != null) {
                    // Only a Wi-Fi active network counts; mobile or ethernet yields false even
                    // when Wi-Fi is enabled.
                    isConnectedWifi = connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return isConnectedWifi;
    }

    public static boolean isWifiEnabled(Context context) {
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                int wifiState = wifiManager.getWifiState();
                // WiFi 已开启或正在开启时返回 true
                return wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING;
            }
        }
        // A null context or a missing Wi-Fi service yields false.
        return false;
    }
}
