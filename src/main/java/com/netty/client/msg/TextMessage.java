/*
 * Message of type 7 carrying a single piece of text.
 */
package com.netty.client.msg;

public class TextMessage extends ClientMessage{
    public String text;
    public TextMessage(String t){
        messageType = 7;
        text = t;
    }
}
