package com.netty.client.connector;

import a.a.a.c_2;
import a.a.b.k;
import a.a.b.z;
import a.a.c.a.e;
import a.a.c.an;
import a.a.c.ar;
import a.a.c.b.a.b_2;
import a.a.c.d;
import a.a.c.q;
import a.a.c.s;
import a.a.f.b.m;

import java.util.concurrent.TimeUnit;

/**
 * base connector
 */
public abstract class BaseConnector {
	public final static int processorCount = Runtime.getRuntime().availableProcessors();
	private int threadCount = processorCount << 1;
	private ar eventLoopGroup;
	private c_2 bootstrap;
	protected volatile k allocator = new z(m.AZ());

	protected BaseConnector() {
		initBootstrap();
	}

	protected void initBootstrap(){
		a.a.f.a.k threadFactory = new a.a.f.a.k("client.connector");
		eventLoopGroup = new e(threadCount, threadFactory);
		bootstrap = new c_2().a(s.Iu, allocator)
			.a(s.Iw, an.Ku).a(s.IK, true)
			.a(s.Ix, (int) TimeUnit.SECONDS.toMillis(5)).a(s.IH, true).a(s.IT, true)
			.a(s.ID, false)
			.a(b_2.class)
			.a(new q<d>() {
				@Override
				protected void c(d ch) throws Exception {
					ch.uc().a(getHandlers());
				}
			}).a(eventLoopGroup);
	}

	protected c_2 getBootstrap() {
		return bootstrap;
	}

	protected void stopEventLoop() {
		eventLoopGroup.zT();
	}

	protected abstract a.a.c.k[] getHandlers();
}
