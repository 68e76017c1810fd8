/* Stand-in (stubs/) for Netty under its renamed short name: hands on to io.netty 4.2.x. */
package a.a.c;

import io.netty.channel.ChannelPipeline;

/** ChannelPipeline; a(handlers) is addLast(handlers). */
public class y {
	private final ChannelPipeline pipeline;

	public y(ChannelPipeline pipeline) {
		this.pipeline = pipeline;
	}

	public y a(k... handlers) {
		pipeline.addLast(handlers);
		return this;
	}
}
