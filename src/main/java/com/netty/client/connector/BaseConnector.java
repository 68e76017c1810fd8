/*
 * Abstract base that builds a single Netty client Bootstrap over an NIO event loop group when it
 * is constructed. Subclasses open connections through getBootstrap and supply the pipeline through
 * getHandlers. Each new channel gets those handlers appended in order, and stopEventLoop shuts the
 * group down gracefully.
 */
package com.netty.client.connector;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.DefaultMessageSizeEstimator;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.DefaultThreadFactory;
import io.netty.util.internal.PlatformDependent;

import java.util.concurrent.TimeUnit;

/**
 * base connector
 */
public abstract class BaseConnector {
	public final static int processorCount = Runtime.getRuntime().availableProcessors();
	/**
	 * Uses twice the processor count as event loop threads, for example 8 threads on a 4-core
	 * machine.
	 */
	private int threadCount = processorCount << 1;
	private EventLoopGroup eventLoopGroup;
	private Bootstrap bootstrap;
	protected volatile ByteBufAllocator allocator = new PooledByteBufAllocator(PlatformDependent.directBufferPreferred());

	protected BaseConnector() {
		// Runs from the constructor, before subclass fields are initialized. This works because
		// getHandlers is only called later, once per connected channel, and allocator is already
		// set by its field initializer.
		initBootstrap();
	}

	protected void initBootstrap(){
		DefaultThreadFactory threadFactory = new DefaultThreadFactory("client.connector");
		eventLoopGroup = new NioEventLoopGroup(threadCount, threadFactory);
		bootstrap = new Bootstrap().option(ChannelOption.ALLOCATOR, allocator)
			.option(ChannelOption.MESSAGE_SIZE_ESTIMATOR, DefaultMessageSizeEstimator.DEFAULT).option(ChannelOption.SO_REUSEADDR, true)
			.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, (int) TimeUnit.SECONDS.toMillis(5)).option(ChannelOption.SO_KEEPALIVE, true).option(ChannelOption.TCP_NODELAY, true)
			.option(ChannelOption.ALLOW_HALF_CLOSURE, false)
			.channel(NioSocketChannel.class)
			.handler(new ChannelInitializer<SocketChannel>() {
				@Override
				protected void initChannel(SocketChannel ch) throws Exception {
					// Runs once per channel, and Netty rejects adding the same non-@Sharable
					// handler instance to a second pipeline, so the handlers returned must be new
					// instances or sharable.
					ch.pipeline().addLast(getHandlers());
				}
			}).group(eventLoopGroup);
	}

	protected Bootstrap getBootstrap() {
		return bootstrap;
	}

	protected void stopEventLoop() {
		eventLoopGroup.shutdownGracefully();
	}

	protected abstract ChannelHandler[] getHandlers();
}
