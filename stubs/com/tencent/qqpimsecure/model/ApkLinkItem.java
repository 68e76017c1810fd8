/* Stand-in (stubs/) for the host phone app's app-link record handed to another plug-in as bytes (Java serialization). */
package com.tencent.qqpimsecure.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ApkLinkItem implements Serializable {
    private int runType;
    private String url;
    private int downloadType;

    public void setRunType(int runType) {
        this.runType = runType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public static byte[] toByteArray(ApkLinkItem item) {
        return bytes(item);
    }

    static byte[] bytes(Serializable o) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(out);
            os.writeObject(o);
            os.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
