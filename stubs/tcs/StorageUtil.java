/* Stand-in (stubs/) for the host phone app's storage helper: the phone's external storage folder. */
package tcs;

import android.os.Environment;

import java.io.File;

public class StorageUtil {
    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }
}
