/* Stand-in (stubs/) for the host phone app's app record handed to another plug-in as bytes (Java serialization). */
package com.tencent.qqpimsecure.model;

import java.io.Serializable;

public class AppInfo implements Serializable {
    private int type;
    private String packageName;
    private int flags;

    public void setType(int type) {
        this.type = type;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public static byte[] toByteArray(AppInfo info) {
        return ApkLinkItem.bytes(info);
    }
}
