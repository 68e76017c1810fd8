/* Stand-in (stubs/) for the host phone app's storage helper under another name. */
package tcs;

import java.io.File;

public class EnvironmentHelper {
    public static File getExternalStorageDirectory() {
        return StorageUtil.getExternalStorageDirectory();
    }
}
