/* Stand-in (stubs/) for the torvizo TV client SDK: a TV found by WKClient. */
package com.torvizo.clientsdk.impl;

public class TVDevice {
    public final String name;
    public final String address;

    public TVDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
