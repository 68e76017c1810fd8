/* Stand-in (stubs/) for Netty under its renamed short name: hands on to io.netty 4.2.x. */
package a.a.c;

import io.netty.channel.EventLoopGroup;
import io.netty.util.concurrent.Future;

/** EventLoopGroup; zT() is shutdownGracefully(). */
public interface ar extends EventLoopGroup {
	default Future<?> zT() {
		return shutdownGracefully();
	}
}
