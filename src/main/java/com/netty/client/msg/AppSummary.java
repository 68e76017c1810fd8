/*
 * Message of type 2 with the same app fields as the type 3 app message except the first install
 * time; the constructor sets every field and fixes the type.
 */
package com.netty.client.msg;

public class AppSummary extends ClientMessage{
    public String packageName;
    public String appName;
    public int versionCode;
    public String versionName;
    public boolean isSystemApp;
    public String signature;
    public long size;

    public AppSummary(String packageName, String appName, int versionCode, String versionName, boolean isSystemApp, String signature, long size) {
        this.messageType = 2;
        this.packageName = packageName;
        this.appName = appName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.isSystemApp = isSystemApp;
        this.signature = signature;
        this.size = size;
    }
}
