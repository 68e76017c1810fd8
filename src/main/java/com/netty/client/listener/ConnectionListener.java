/*
 * Callbacks for connect, disconnect and error events; errors carry an integer code.
 */
package com.netty.client.listener;

public interface ConnectionListener {

    void onConnect();

    void onDisconnect();

    void onError(int errorCode);
}
