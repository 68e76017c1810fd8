/* Stand-in (stubs/) for the host phone app's list of folders to scan for app files: the external storage folder. */
package tcs;

import java.util.ArrayList;
import java.util.List;

public class ScanPathProvider {
    public static List<String> getScanPaths() {
        List<String> paths = new ArrayList<String>();
        paths.add(StorageUtil.getExternalStorageDirectory().getAbsolutePath());
        return paths;
    }
}
