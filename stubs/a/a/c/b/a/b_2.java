/* Stand-in (stubs/) for Netty under its renamed short name: hands on to io.netty 4.2.x. */
package a.a.c.b.a;

import io.netty.channel.socket.nio.NioSocketChannel;

/** NioSocketChannel. */
public class b_2 extends NioSocketChannel {
}
