/* Stand-in (stubs/) for the host phone app's APK model with its install state on the phone. */
package com.tencent.qqpimsecure.model;

public class ApkModel extends ApkInfo {
    protected int installState;

    public ApkModel(String packageName, String appName, String filePath, long size, String version, int versionCode) {
        super(packageName, appName, filePath, size, version, versionCode);
    }

    public int getInstallState() {
        return installState;
    }

    public int getApkState() {
        return getInstallState();
    }
}
