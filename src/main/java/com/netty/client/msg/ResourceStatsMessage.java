/*
 * Message of type 6 carrying resource counts: CPU cores, thread count, and used and total amounts
 * for memory and storage, all set once by the constructor, which fixes the type.
 */
package com.netty.client.msg;

public class ResourceStatsMessage extends ClientMessage {
    public int cpuCores;
    public int threadCount;
    public long memoryUsed;
    public long memoryTotal;
    public long storageUsed;
    public long storageTotal;

    public ResourceStatsMessage(int cpuCores, int threadCount, long memoryUsed, long memoryTotal, long storageUsed, long storageTotal) {
        this.messageType = 6;
        this.cpuCores = cpuCores;
        this.threadCount = threadCount;
        this.memoryUsed = memoryUsed;
        this.memoryTotal = memoryTotal;
        this.storageUsed = storageUsed;
        this.storageTotal = storageTotal;
    }
}
