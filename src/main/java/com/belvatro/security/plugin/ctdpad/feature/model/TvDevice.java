package com.belvatro.security.plugin.ctdpad.feature.model;

import java.io.Serializable;

/**
 * Serializable description of one device: MAC, IP, name, manufacturer, version, an int type and a
 * connected flag. MAC, IP, manufacturer and version are fixed at construction, while name, type
 * and connected have setters.
 */
public class TvDevice implements Serializable {
    private String mac;
    private String ip;
    private String deviceName;
    private String manufacturer;
    private String version;
    /**
     * A plain int; this class gives its values no meaning.
     */
    private int type;
    private boolean connected;


    /**
     * Delegates with connected set to false, so a device starts disconnected unless the
     * seven-argument form says otherwise.
     */
    public TvDevice(String mac, String ip, String deviceName,
                    String manufacturer, String version, int type) {
        this(mac, ip, deviceName, manufacturer, version, type, false);
    }

    /**
     * Stores every value as given, with no null check and no normalising of MAC or IP.
     */
    public TvDevice(String mac, String ip, String deviceName,
                    String manufacturer, String version, int type,
                    boolean connected) {
        this.mac = mac;
        this.ip = ip;
        this.deviceName = deviceName;
        this.manufacturer = manufacturer;
        this.version = version;
        this.type = type;

        this.connected = connected;
    }

    public String getIp() {
        return ip;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getMac() {
        return mac;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getVersion() {
        return version;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The labels use m-prefixed names that differ from the field names, and connected is printed
     * before type.
     */
    @Override
    public String toString() {
        return "TvDevice{" +
                "mDeviceMac='" + mac + '\'' +
                ", mDeviceIp='" + ip + '\'' +
                ", mDeviceName='" + deviceName + '\'' +
                ", mManufacturer='" + manufacturer + '\'' +
                ", mVersion='" + version + '\'' +
                ", isConnected=" + connected +
                ", mType=" + type +
                '}';
    }
}
