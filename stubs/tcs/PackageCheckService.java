/* Stand-in (stubs/) for the host phone app's package check service (plug-in service 12): compares an app file's version with the installed app's.
   -1 not installed, 0 same version, 1 file newer, 2 file older. */
package tcs;

import android.app.ActivityThread;
import android.content.pm.PackageManager;

public class PackageCheckService {
    public int compareInstalledVersion(String packageName, int versionCode) {
        int installed;
        try {
            installed = ActivityThread.currentApplication().getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        return versionCode == installed ? 0 : versionCode > installed ? 1 : 2;
    }
}
