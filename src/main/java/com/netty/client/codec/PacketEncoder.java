package com.netty.client.codec;

import a.a.b.j;
import a.a.c.m;
import a.a.d.a.p;

import com.netty.client.appinfo.Packet;

public class PacketEncoder extends p<Packet> {

	private byte[] header = new byte[7];
	
	
	@Override
	protected void a(m ctx, Packet msg, j out) throws Exception {
		int bodyLen = 0;
		byte[] byteBody = null;
		if (msg.body != null) {
			byte[] content = msg.body.toByteArray();
			byteBody = cryptBody(msg.protoUid, content);
			bodyLen = byteBody.length;
		}
		byte[] headerBytes = buildHeader(msg, (short)bodyLen);
		out.t(headerBytes);
		if(byteBody != null && bodyLen > 0){
			out.t(byteBody);
		}
	}
	
	private byte[] buildHeader(Packet msg, short dataBodyLength) {
		// length
		header[0] = (byte) (dataBodyLength & 0xff);
		header[1] = (byte) (dataBodyLength >> 8 & 0xff);
		header[2] = 1;
		header[3] = msg.protoUid;
		header[4] = msg.command;
		header[5] = msg.subCommand;
		header[6] = 0;
		return header;
	}
	
	
	private byte[] cryptBody(int protoUid, byte[] data) {
		return (protoUid == 4) ? 
			AesCipher.getInstance().encryptDefault(data) : AesCipher.getInstance().encrypt(data);
	}

}
