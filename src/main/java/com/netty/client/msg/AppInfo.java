/*
 * Message of type 3 carrying one app's package name, display name, version code and name, system
 * flag, signature, size and first install time as public fields, all filled by the single
 * constructor, which also fixes the type.
 */
package com.netty.client.msg;

public class AppInfo extends ClientMessage {
    public String packageName;
    public String appName;
    public int versionCode;
    public String versionName;
    public boolean isSystemApp;
    public String signature;
    public long size;
    public long firstInstallTime;

    public AppInfo(String packageName, String appName, int versionCode, String versionName, boolean isSystemApp, String signature, long size, long firstInstallTime) {
        this.messageType = 3;
        this.packageName = packageName;
        this.appName = appName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.isSystemApp = isSystemApp;
        this.signature = signature;
        this.size = size;
        this.firstInstallTime = firstInstallTime;
    }

}
