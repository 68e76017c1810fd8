/* Stand-in (stubs/) for the host phone app's scan listener under another name. */
package tcs;

public interface ScanCallbacks {
    interface FileFoundListener extends ScanListeners.OnFoundListener {
    }
}
