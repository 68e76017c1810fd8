/* Stand-in (stubs/) for Netty under its renamed short name: hands on to io.netty 4.2.x. */
package a.a.c.a;

import a.a.c.ar;
import io.netty.channel.nio.NioEventLoopGroup;

import java.util.concurrent.ThreadFactory;

/** NioEventLoopGroup. */
public class e extends NioEventLoopGroup implements ar {
	public e(int nThreads, ThreadFactory threadFactory) {
		super(nThreads, threadFactory);
	}
}
