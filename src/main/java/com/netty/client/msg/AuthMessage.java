/*
 * Message of type 1 carrying an account and a token, both set by its constructor.
 */
package com.netty.client.msg;

public class AuthMessage extends ClientMessage {
    public String account;
    public String token;

    public AuthMessage(String account, String token) {
        this.messageType = 1;
        this.account = account;
        this.token = token;
    }
}
