/* Stand-in (stubs/) for the host phone app's APK file model: the facts of one APK file; APKs of one package and version share a group key. */
package com.tencent.qqpimsecure.model;

public class ApkInfo {
    protected final String packageName;
    protected final String appName;
    protected final String filePath;
    protected final long size;
    protected final String version;
    protected final int versionCode;

    public ApkInfo(String packageName, String appName, String filePath, long size, String version, int versionCode) {
        this.packageName = packageName;
        this.appName = appName;
        this.filePath = filePath;
        this.size = size;
        this.version = version;
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getSize() {
        return size;
    }

    public String getVersion() {
        return version;
    }

    public int getGroupKey() {
        return versionCode;
    }
}
