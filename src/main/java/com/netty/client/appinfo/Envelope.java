/*
 * Holds a name, an integer type and a Payload in public fields.
 */
package com.netty.client.appinfo;

public class Envelope {
    public String name;
    public int type;
    public Payload payload;
}
