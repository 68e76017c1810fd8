/* Stand-in (stubs/) for the host phone app's software model: an APK model whose install state the checker sets. */
package com.tencent.qqpimsecure.model;

public class SoftwareModel extends ApkModel {
    public SoftwareModel(String packageName, String appName, String filePath, long size, String version, int versionCode) {
        super(packageName, appName, filePath, size, version, versionCode);
    }

    public void setInstallState(int state) {
        installState = state;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getStateText() {
        return String.valueOf(installState);
    }
}
