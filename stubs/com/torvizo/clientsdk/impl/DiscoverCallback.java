/* Stand-in (stubs/) for the torvizo TV client SDK: WKClient's discovery callback. */
package com.torvizo.clientsdk.impl;

import java.util.List;

public interface DiscoverCallback {
    void onDeviceDiscovered(TVDevice device);

    void onDiscoverFinished(int code, List devices);
}
