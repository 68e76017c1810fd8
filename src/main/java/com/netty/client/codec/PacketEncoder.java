/*
 * Netty encoder that writes each Packet as a 7-byte header followed by an optional body. The body
 * is AES-encrypted first, with the default key when protoUid equals ClientManager.PROTO_KEY and
 * with the session's random key otherwise.
 */
package com.netty.client.codec;

import com.netty.client.appinfo.Packet;
import com.netty.client.connector.ClientManager;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class PacketEncoder extends MessageToByteEncoder<Packet> {

	private byte[] header = new byte[7];
	
	
	@Override
	protected void encode(ChannelHandlerContext ctx, Packet msg, ByteBuf out) throws Exception {
		int bodyLen = 0;
		byte[] byteBody = null;
		if (msg.body != null) {
			byte[] content = msg.body.toByteArray();
			byteBody = cryptBody(msg.protoUid, content);
			bodyLen = byteBody.length;
		}
		// The length is the encrypted size, not the plaintext size.
		byte[] headerBytes = buildHeader(msg, (short)bodyLen);
		out.writeBytes(headerBytes);
		if(byteBody != null && bodyLen > 0){
			out.writeBytes(byteBody);
		}
	}
	
	private byte[] buildHeader(Packet msg, short dataBodyLength) {
		// length
		header[0] = (byte) (dataBodyLength & 0xff);
		// The length is stored little-endian, so a 300-byte body (0x12C) gives header[0]=0x2C and
		// header[1]=0x01.
		header[1] = (byte) (dataBodyLength >> 8 & 0xff);
		header[2] = 1;
		header[3] = msg.protoUid;
		header[4] = msg.command;
		header[5] = msg.subCommand;
		header[6] = 0;
		return header;
	}
	
	
	private byte[] cryptBody(int protoUid, byte[] data) {
		return (protoUid == ClientManager.PROTO_KEY) ? 
			AesCipher.getInstance().encryptDefault(data) : AesCipher.getInstance().encrypt(data);
	}

}
