/*
 * Holds one frame's fields for PacketEncoder; body supplies the payload bytes through toByteArray,
 * and ClientManager builds its bodies as UTF-8 JSON.
 */
package com.netty.client.appinfo;

/**
 * One frame on the TV connection: 7-byte header (body length, version, protoUid, command,
 * subCommand, 0) then the body, encrypted by PacketEncoder.
 */
public class Packet {
	public byte protoUid;
	public byte command;
	public byte subCommand;
	public Body body;

	public interface Body {
		byte[] toByteArray();
	}

	public Packet(byte protoUid, byte command, byte subCommand, Body body) {
		this.protoUid = protoUid;
		this.command = command;
		this.subCommand = subCommand;
		this.body = body;
	}
}
