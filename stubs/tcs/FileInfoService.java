/* Stand-in (stubs/) for the host phone app's file-info service: reads an APK file's facts with PackageManager.getPackageArchiveInfo; null when the file is no readable APK. */
package tcs;

import android.app.ActivityThread;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class FileInfoService {
    public FileInfo getFileInfo(String path, int flags) {
        PackageManager pm = ActivityThread.currentApplication().getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(path, 0);
        if (pi == null) return null;
        FileInfo f = new FileInfo();
        f.packageName = pi.packageName;
        f.path = path;
        f.version = pi.versionName;
        f.versionCode = pi.versionCode;
        f.size = new File(path).length();
        f.localFile = true;
        ApplicationInfo ai = pi.applicationInfo;
        if (ai != null) {
            ai.sourceDir = path;
            ai.publicSourceDir = path;
            f.name = String.valueOf(ai.loadLabel(pm));
            f.icon = ai.loadIcon(pm);
        } else {
            f.name = pi.packageName;
        }
        return f;
    }
}
