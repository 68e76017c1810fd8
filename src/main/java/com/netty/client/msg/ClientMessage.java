package com.netty.client.msg;

/**
 * Base of all messages. Each subclass constructor sets messageType, and it otherwise stays 0.
 */
public class ClientMessage {

    /**
     * 1: 认证消息
     * 2: 应用简要信息
     * 3: 应用详细信息
     * 4: 应用删除消息
     * 5: 应用信息列表
     * 6: 资源统计信息
     * 7: 文本消息
     * 8: 设备综合信息
     * 9: 版本更新信息
     */
    public int messageType;
}
