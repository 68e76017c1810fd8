/*
 * Message of type 8 describing a device: name, brand, model, free and total memory, free storage,
 * OS version and CPU text, all set by the constructor, which fixes the type.
 */
package com.netty.client.msg;

public class DeviceInfo extends ClientMessage {
    public String deviceName;
    public String brand;
    public String model;
    public long freeMem;
    public long freeStorage;
    public long totalMem;
    public String osVersion;
    public String cpuInfo;

    public DeviceInfo(String deviceName, String brand, String model, long freeMem, long freeStorage, long totalMem, String osVersion, String cpuInfo) {
        this.messageType = 8;
        this.deviceName = deviceName;
        this.brand = brand;
        this.model = model;
        this.freeMem = freeMem;
        this.freeStorage = freeStorage;
        this.totalMem = totalMem;
        this.osVersion = osVersion;
        this.cpuInfo = cpuInfo;
    }
}
