/* Stand-in (stubs/) for Netty under its renamed short name: hands on to io.netty 4.2.x. */
package a.a.c;

import io.netty.channel.socket.SocketChannel;

/** SocketChannel; uc() is pipeline(). */
public class d {
	private final SocketChannel channel;

	public d(SocketChannel channel) {
		this.channel = channel;
	}

	public y uc() {
		return new y(channel.pipeline());
	}
}
