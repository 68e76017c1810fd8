/*
 * Splits the inbound byte stream into packets. Each frame has a 7-byte header: the body length as
 * a little-endian short, one skipped byte, the three bytes that identify the packet, and one more
 * skipped byte. That many encrypted body bytes follow, and they are decrypted before being wrapped
 * in a Packet.
 */
package com.netty.client.connector;

import com.netty.client.appinfo.Packet;
import com.netty.client.codec.AesCipher;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * Reads the frames the TV sends in PacketEncoder's framing; the body is decrypted with the session key.
 */
public class PacketDecoder extends ByteToMessageDecoder {

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		// Nothing is consumed until the whole frame is buffered, because ByteToMessageDecoder
		// calls decode again when more bytes arrive.
		if (in.readableBytes() < 7) {
			return;
		}
		// This reads the length without moving the reader index, so a frame that is still partial
		// stays intact. For example, leading bytes 05 00 give a 5-byte body, so 12 bytes must be
		// readable.
		int bodyLen = in.getUnsignedShortLE(in.readerIndex());
		if (in.readableBytes() < 7 + bodyLen) {
			return;
		}
		in.skipBytes(3);
		byte protoUid = in.readByte();
		byte command = in.readByte();
		byte subCommand = in.readByte();
		in.skipBytes(1);
		byte[] body = new byte[bodyLen];
		in.readBytes(body);
		// An empty body skips the cipher and yields an empty array.
		final byte[] plain = bodyLen > 0 ? AesCipher.getInstance().decrypt(body) : new byte[0];
		out.add(new Packet(protoUid, command, subCommand, new Packet.Body() {
			@Override
			public byte[] toByteArray() {
				return plain;
			}
		}));
	}
}
