/* Stand-in (stubs/) for Netty under its renamed short name: hands on to io.netty 4.2.x. */
package a.a.d.a;

import a.a.b.j;
import a.a.c.k;
import a.a.c.m;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/** MessageToByteEncoder; a(ctx, msg, out) is encode(ctx, msg, out). */
public abstract class p<I> extends MessageToByteEncoder<I> implements k {
	protected abstract void a(m ctx, I msg, j out) throws Exception;

	@Override
	protected void encode(ChannelHandlerContext ctx, I msg, ByteBuf out) throws Exception {
		a(new m(ctx), msg, new j(out));
	}
}
