/* Stand-in (stubs/) for Netty under its renamed short name: hands on to io.netty 4.2.x. */
package a.a.c;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;

/** ChannelInitializer; c(ch) is initChannel(ch). */
public abstract class q<C extends d> extends ChannelInitializer<SocketChannel> implements k {
	protected abstract void c(C ch) throws Exception;

	@SuppressWarnings("unchecked")
	@Override
	protected void initChannel(SocketChannel ch) throws Exception {
		c((C) new d(ch));
	}
}
