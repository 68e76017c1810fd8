/* Stand-in (stubs/) for the host phone app's file record: the facts of one app file. */
package tcs;

import android.graphics.drawable.Drawable;

public class FileInfo {
    String packageName;
    String path;
    String name;
    String version;
    int versionCode;
    long size;
    Drawable icon;
    boolean localFile;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLocalFile(boolean localFile) {
        this.localFile = localFile;
    }
}
