/*
 * Holds a device's name in a single public, mutable field.
 */
package com.netty.client.device;

public class DeviceInfo {
    public String deviceName;
}
