/* Stand-in (stubs/) for the host phone app's storage helper: whether the phone's external storage is mounted. */
package tmsdk.common.internal.utils;

import android.os.Environment;

public class StorageUtils {
    public static boolean isSdcardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
