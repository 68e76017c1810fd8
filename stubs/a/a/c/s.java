/* Stand-in (stubs/) for Netty under its renamed short name: hands on to io.netty 4.2.x. */
package a.a.c;

import io.netty.buffer.ByteBufAllocator;
import io.netty.channel.ChannelOption;
import io.netty.channel.MessageSizeEstimator;

/** ChannelOption constants. */
public final class s {
	public static final ChannelOption<ByteBufAllocator> Iu = ChannelOption.ALLOCATOR;
	public static final ChannelOption<MessageSizeEstimator> Iw = ChannelOption.MESSAGE_SIZE_ESTIMATOR;
	public static final ChannelOption<Integer> Ix = ChannelOption.CONNECT_TIMEOUT_MILLIS;
	public static final ChannelOption<Boolean> ID = ChannelOption.ALLOW_HALF_CLOSURE;
	public static final ChannelOption<Boolean> IH = ChannelOption.SO_KEEPALIVE;
	public static final ChannelOption<Boolean> IK = ChannelOption.SO_REUSEADDR;
	public static final ChannelOption<Boolean> IT = ChannelOption.TCP_NODELAY;
}
