/* Stand-in (stubs/) for Netty under its renamed short name: hands on to io.netty 4.2.x. */
package a.a.c;

import io.netty.channel.DefaultMessageSizeEstimator;
import io.netty.channel.MessageSizeEstimator;

/** DefaultMessageSizeEstimator. */
public final class an {
	public static final MessageSizeEstimator Ku = DefaultMessageSizeEstimator.DEFAULT;
}
