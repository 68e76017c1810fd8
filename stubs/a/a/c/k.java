/* Stand-in (stubs/) for Netty under its renamed short name: hands on to io.netty 4.2.x. */
package a.a.c;

import io.netty.channel.ChannelHandler;

/** ChannelHandler. */
public interface k extends ChannelHandler {
}
