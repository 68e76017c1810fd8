/* Stand-in (stubs/) for Netty under its renamed short name: hands on to io.netty 4.2.x. */
package a.a.b;

import io.netty.buffer.PooledByteBufAllocator;

/** PooledByteBufAllocator. */
public class z extends PooledByteBufAllocator implements k {
	public z(boolean preferDirect) {
		super(preferDirect);
	}
}
