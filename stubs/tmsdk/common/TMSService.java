/* Stand-in (stubs/) for the host phone app's service starter: runs the given plug-in service with its intent in the host's application context. */
package tmsdk.common;

import android.app.ActivityThread;
import android.content.Intent;

public class TMSService {
    public static void startService(c_2 service, Intent intent) {
        service.z(ActivityThread.currentApplication());
        service.m(intent);
    }

    public static void a(c_2 service, Intent intent) {
        startService(service, intent);
    }
}
