/*
 * Holds major, minor and patch version parts, each a signed byte.
 */
package com.netty.client.appinfo;

public class Version {
    public byte major;
    public byte minor;
    public byte patch;
}
