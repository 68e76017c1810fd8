/* Stand-in (stubs/) for the torvizo TV client SDK (a device): discovery finds the TVs of
   -Dctdpad.tvs (see TVControler), on the main looper, then finishes with code 2080; every key
   sent is printed ("TV <ip> <- key KEYCODE_..."). */
package com.torvizo.clientsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.torvizo.clientsdk.impl.DiscoverCallback;
import com.torvizo.clientsdk.impl.TVDevice;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mars.tvcontroler.Native.TVControler;

public class WKClient {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static TVDevice selected;
    private static Runnable discovery;

    public static void discoverDevices(final DiscoverCallback callback) {
        stopDiscover();
        discovery = new Runnable() {
            public void run() {
                List<TVDevice> devices = new ArrayList<TVDevice>();
                for (Map.Entry<String, String> tv : TVControler.tvs().entrySet()) {
                    TVDevice device = new TVDevice(tv.getValue(), tv.getKey());
                    devices.add(device);
                    callback.onDeviceDiscovered(device);
                }
                callback.onDiscoverFinished(2080, devices);
            }
        };
        main.post(discovery);
    }

    public static void stopDiscover() {
        main.removeCallbacks(discovery);
    }

    public static void selectDevice(TVDevice device) {
        selected = device;
        TVControler.sent(device.address, "select");
    }

    public static TVDevice getSelectedDevice() {
        return selected;
    }

    public static void sendKey(int keyCode) {
        String key = String.valueOf(keyCode);
        for (Field f : KeyEvent.class.getFields()) {
            try {
                if (f.getName().startsWith("KEYCODE_") && f.getInt(null) == keyCode) {
                    key = f.getName();
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        TVControler.sent(selected == null ? null : selected.address, "key " + key);
    }
}
