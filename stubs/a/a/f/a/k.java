/* Stand-in (stubs/) for Netty under its renamed short name: hands on to io.netty 4.2.x. */
package a.a.f.a;

import io.netty.util.concurrent.DefaultThreadFactory;

/** DefaultThreadFactory. */
public class k extends DefaultThreadFactory {
	public k(String poolName) {
		super(poolName);
	}
}
