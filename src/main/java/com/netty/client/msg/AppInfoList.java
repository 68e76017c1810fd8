/*
 * Message of type 5 that gathers many app entries in one list: callers create it empty, call
 * addApp once per app, and read the entries back through getApps.
 */
package com.netty.client.msg;

import java.util.ArrayList;
import java.util.List;

public class AppInfoList extends ClientMessage {
    /**
     * Non-static inner class, so every entry is bound to the list that created it and can reach
     * that list's type field.
     */
    public class AppItem {
        public String packageName;
        public String appName;
        public int versionCode;
        public String versionName;
        public boolean isSystemApp;
        public String signature;
        public long size;
        public long firstInstallTime;

        public AppItem(String packageName, String appName, int versionCode, String versionName, boolean isSystemApp, String signature, long size, long firstInstallTime) {
            // Sets the enclosing list's type to 5.
            AppInfoList.this.messageType = 5;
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

    /**
     * Kept in insertion order; entries for the same package are not filtered out.
     */
    private List<AppItem> appItems = new ArrayList<>();

    public AppInfoList() {
        this.messageType = 5;
    }


    public void addApp(String packageName, String appName, int versionCode, String versionName, boolean isSystemApp, String signature, long size, long firstInstallTime) {
        appItems.add(new AppItem(packageName, appName, versionCode, versionName, isSystemApp, signature, size, firstInstallTime));
    }

    /**
     * Returns the held list itself, so changes made through it show in later reads.
     */
    public List<AppItem> getApps() {
        return appItems;
    }
}
