/* Stand-in (stubs/) for Netty under its renamed short name: hands on to io.netty 4.2.x. */
package a.a.f.b;

import io.netty.util.internal.PlatformDependent;

/** PlatformDependent; AZ() is directBufferPreferred(). */
public final class m {
	public static boolean AZ() {
		return PlatformDependent.directBufferPreferred();
	}
}
