/* Stand-in (stubs/) for Netty under its renamed short name: hands on to io.netty 4.2.x. */
package a.a.b;

import io.netty.buffer.ByteBuf;

/** ByteBuf. */
public class j {
	private final ByteBuf buf;

	public j(ByteBuf buf) {
		this.buf = buf;
	}

	public j t(byte[] src) {
		buf.writeBytes(src);
		return this;
	}
}
