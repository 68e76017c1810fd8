/*
 * Message of type 9 carrying an update id and a URL, both set on construction.
 */
package com.netty.client.msg;

public class UpdateInfo extends ClientMessage {
    public int updateId;
    public String url;

    public UpdateInfo(int updateId, String url) {
        this.messageType = 9;
        this.updateId = updateId;
        this.url = url;
    }
}
