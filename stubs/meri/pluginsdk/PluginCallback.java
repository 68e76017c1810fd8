/* Stand-in (stubs/) for the host phone app's plug-in SDK: an asynchronous request and the requester's answer channel. */
package meri.pluginsdk;

import android.os.Bundle;
import android.os.Message;

public class PluginCallback {
    private final Bundle bundle = new Bundle();

    public Bundle getBundle() {
        return bundle;
    }

    public void handleMessage(Message msg) {
    }
}
