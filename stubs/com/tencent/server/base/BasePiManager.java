/* Stand-in (stubs/) for the host phone app's plug-in manager: registers a plug-in's broadcast receivers on the host application's Context. */
package com.tencent.server.base;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.belvatro.framework.base.PiInstance;

public class BasePiManager {
    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        PiInstance.getAppContext().registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        PiInstance.getAppContext().unregisterReceiver(receiver);
    }
}
