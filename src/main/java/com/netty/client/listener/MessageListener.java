/*
 * Single-method callback receiving a ClientMessage, so a lambda can implement it.
 */
package com.netty.client.listener;

import com.netty.client.msg.ClientMessage;

public interface MessageListener {

    void onMessage(ClientMessage message);
}
