/* Stand-in (stubs/) for Netty under its renamed short name: hands on to io.netty 4.2.x. */
package a.a.a;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;

/** Bootstrap. */
public class c_2 extends Bootstrap {
	public <T> c_2 a(ChannelOption<T> option, T value) {
		option(option, value);
		return this;
	}

	public c_2 a(Class<? extends Channel> channelClass) {
		channel(channelClass);
		return this;
	}

	public c_2 a(ChannelHandler handler) {
		handler(handler);
		return this;
	}

	public c_2 a(EventLoopGroup group) {
		group(group);
		return this;
	}
}
