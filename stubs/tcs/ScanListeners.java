/* Stand-in (stubs/) for the host phone app's scan listener. */
package tcs;

import tmsdk.common.tcc.QFile;

public interface ScanListeners {
    interface OnFoundListener {
        void onFound(int actionId, QFile file);
    }
}
