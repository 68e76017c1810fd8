/*
 * Message of type 4 naming, by package name, an app that was removed.
 */
package com.netty.client.msg;

public class AppRemoveMessage extends ClientMessage{
    public String packageName;

    public AppRemoveMessage(String packageName) {
        this.messageType = 4;
        this.packageName = packageName;
    }
}
