/* Stand-in (stubs/) for Netty under its renamed short name: hands on to io.netty 4.2.x. */
package a.a.c;

import io.netty.channel.ChannelHandlerContext;

/** ChannelHandlerContext. */
public class m {
	public m(ChannelHandlerContext ctx) {
	}
}
