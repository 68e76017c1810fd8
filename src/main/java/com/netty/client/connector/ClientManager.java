/*
 * Keeps one shared connection to a TV. connect closes any earlier channel, opens a new one from
 * the bootstrap BaseConnector supplies and, once it is open, sends a fresh key. The state stays
 * connecting until TvHandler reads the TV's AuthMessage, which sets the session id, the ip fields
 * and the connected state. After that, the command methods write protoUid 1 packets with JSON
 * bodies, and every packet the TV sends is decoded and posted to the message listeners. The field
 * channel marks the current attempt, and events of any other channel are ignored.
 */
package com.netty.client.connector;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.netty.client.appinfo.Packet;
import com.netty.client.codec.AesCipher;
import com.netty.client.codec.PacketEncoder;
import com.netty.client.listener.ConnectionListener;
import com.netty.client.listener.MessageListener;
import com.netty.client.msg.AppInfo;
import com.netty.client.msg.AppInfoList;
import com.netty.client.msg.AppRemoveMessage;
import com.netty.client.msg.AppSummary;
import com.netty.client.msg.AuthMessage;
import com.netty.client.msg.ClientMessage;
import com.netty.client.msg.DeviceInfo;
import com.netty.client.msg.ResourceStatsMessage;
import com.netty.client.msg.TextMessage;
import com.netty.client.msg.UpdateInfo;
import com.netty.client.utils.JsonUtils;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone's connection to the TV helper: connects to the selected TV, exchanges a session key
 * (protoUid 4, default key), then sends commands and hands what the TV sends to the listeners.
 * Pages reach this one connection under several names.
 */
public class ClientManager extends BaseConnector {
	/**
	 * Read at each connect with Integer.getInteger, so a system property set before connect picks
	 * the port; if it is unset or not a number, DEFAULT_PORT is used.
	 */
	public static final String PORT_PROPERTY = "ctdpad.tv.port";
	public static final int DEFAULT_PORT = 9988;

	/**
	 * STATE_CONNECTING lasts from connect until the AuthMessage arrives, not just until the socket
	 * opens.
	 */
	public static final int STATE_CONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_DISCONNECTED = 2;

	/**
	 * onError codes: 1 when the socket fails or closes before the AuthMessage, 3 when connect is
	 * asked for the TV already connected, 5 when the current channel throws.
	 */
	public static final int ERROR_CONNECT_FAILED = 1;
	public static final int ERROR_ALREADY_CONNECTED = 3;
	public static final int ERROR_CONNECTION_LOST = 5;

	/**
	 * PROTO_KEY with CMD_AUTH carries only the session key of a new connection; every other
	 * command goes out under PROTO_APP.
	 */
	public static final byte PROTO_KEY = 4;
	public static final byte PROTO_APP = 1;
	public static final byte CMD_AUTH = 1;
	public static final byte CMD_APP_LIST = 5;
	public static final byte CMD_OPEN_APP = 10;
	public static final byte CMD_INSTALL_APP = 11;
	public static final byte CMD_DOWNLOAD = 12;
	public static final byte CMD_UNINSTALL_APP = 13;
	public static final byte CMD_TV_SETTINGS = 14;

	/** Message class per command byte of the TV's packets (= ClientMessage.messageType). */
	private static final Class<?>[] MESSAGE_TYPES = { null, AuthMessage.class, AppSummary.class,
			AppInfo.class, AppRemoveMessage.class, AppInfoList.class, ResourceStatsMessage.class,
			TextMessage.class, DeviceInfo.class, UpdateInfo.class };

	private static volatile ClientManager instance;

	/**
	 * Copy-on-write, so the main-thread loop in channelRead can go on while listeners are added or
	 * removed, even from inside onMessage.
	 */
	private final CopyOnWriteArrayList<MessageListener> messageListeners = new CopyOnWriteArrayList<MessageListener>();
	/**
	 * Begins false, so start rebuilds the bootstrap only after a stop.
	 */
	private boolean stopped;
	/**
	 * Set before the connect completes, so the future's listener and TvHandler can tell this
	 * attempt from later ones.
	 */
	private volatile Channel channel;
	private volatile int state = STATE_DISCONNECTED;
	private volatile String targetIp = "";
	/**
	 * connectedIp and lastTvIp copy targetIp only when the AuthMessage arrives; setDisconnected
	 * clears connectedIp but never lastTvIp, which keeps the last TV that finished connecting.
	 */
	private volatile String connectedIp = "";
	private volatile String lastTvIp = "";

	private ClientManager() {
	}

	public static ClientManager getInstance() {
		if (instance == null) {
			synchronized (ClientManager.class) {
				if (instance == null) {
					instance = new ClientManager();
				}
			}
		}
		return instance;
	}

	public synchronized void start(Context context) {
		if (stopped) {
			initBootstrap();
			stopped = false;
		}
	}

	public synchronized void stop() {
		// The field is cleared before the close, so the channelInactive that the close brings sees
		// another channel and is ignored: stop sends no onDisconnect.
		Channel old = channel;
		channel = null;
		if (old != null) {
			old.close();
		}
		setDisconnected();
		stopEventLoop();
		stopped = true;
	}

	/**
	 * Connects to the TV at ip (port from ctdpad.tv.port) and sends it a new session key; the TV's
	 * AuthMessage completes the connection. The result reaches the ConnectionListeners.
	 */
	public synchronized void connect(String ip) {
		// Only the same ip while connected is refused; a different ip, or the same one still
		// connecting, starts over.
		if (state == STATE_CONNECTED && connectedIp.equals(ip)) {
			fireError(ERROR_ALREADY_CONNECTED);
			return;
		}
		Channel old = channel;
		channel = null;
		if (old != null) {
			old.close();
		}
		setDisconnected();
		targetIp = ip;
		state = STATE_CONNECTING;
		final ChannelFuture future = getBootstrap().connect(ip, Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
		channel = future.channel();
		future.addListener(new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture f) {
				// A later connect or a stop has replaced this attempt, so its outcome is dropped.
				if (f.channel() != channel) {
					return;
				}
				if (f.isSuccess()) {
					// A new random key for each connection, sent Base64 as {"key": ...}; success
					// here only means the socket opened.
					byte[] key = AesCipher.getInstance().generateRandomKey();
					f.channel().writeAndFlush(new Packet(PROTO_KEY, CMD_AUTH, (byte) 0,
							jsonBody("key", Base64.getEncoder().encodeToString(key))));
				} else {
					channel = null;
					setDisconnected();
					fireError(ERROR_CONNECT_FAILED);
				}
			}
		});
	}

	@Override
	protected ChannelHandler[] getHandlers() {
		return new ChannelHandler[] { new PacketDecoder(), new PacketEncoder(), new TvHandler() };
	}

	private void setDisconnected() {
		state = STATE_DISCONNECTED;
		connectedIp = "";
		AesCipher.getInstance().resetSessionId();
	}

	private void fireError(int code) {
		for (ConnectionListener l : ListenerRegistry.getInstance().getListeners()) {
			l.onError(code);
		}
	}

	/** Handles the current channel's events; events of a channel already replaced are dropped. */
	private class TvHandler extends ChannelInboundHandlerAdapter {
		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) {
			Packet packet = (Packet) msg;
			// The command byte indexes MESSAGE_TYPES, so 5 is read as AppInfoList, while 0, 10 and
			// up, and bytes over 127, which are negative, are dropped.
			if (ctx.channel() != channel || packet.command < 1 || packet.command >= MESSAGE_TYPES.length) {
				return;
			}
			String json = new String(packet.body.toByteArray(), StandardCharsets.UTF_8);
			final ClientMessage message = JsonUtils.<ClientMessage>fromJson(json, MESSAGE_TYPES[packet.command]);
			// Set from the packet, not the JSON, so listeners can switch on it.
			message.messageType = packet.command;
			if (message instanceof AuthMessage) {
				// The token becomes the cipher's session id; onConnect runs on the channel's
				// thread, before this message is posted.
				AesCipher.getInstance().setSessionId(Integer.parseInt(((AuthMessage) message).token));
				connectedIp = targetIp;
				lastTvIp = targetIp;
				state = STATE_CONNECTED;
				for (ConnectionListener l : ListenerRegistry.getInstance().getListeners()) {
					l.onConnect();
				}
			}
			// Delivered on the main thread, as the pages refill their adapters' lists in onMessage.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					for (MessageListener l : messageListeners) {
						l.onMessage(message);
					}
				}
			});
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) {
			if (ctx.channel() != channel) {
				return;
			}
			// Closing before the AuthMessage counts as a failed connect, so listeners get either
			// onDisconnect or ERROR_CONNECT_FAILED here.
			boolean wasConnected = state == STATE_CONNECTED;
			channel = null;
			setDisconnected();
			if (wasConnected) {
				for (ConnectionListener l : ListenerRegistry.getInstance().getListeners()) {
					l.onDisconnect();
				}
			} else {
				fireError(ERROR_CONNECT_FAILED);
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			// Only the current channel reports; the close always runs, and for the current channel
			// it brings channelInactive, which reports once more.
			if (ctx.channel() == channel) {
				fireError(ERROR_CONNECTION_LOST);
			}
			ctx.close();
		}
	}

	private static Packet.Body jsonBody(String... keyValues) {
		JsonObject o = new JsonObject();
		// Takes pairs of key and value, and a trailing key without a value is dropped: ("url",
		// "u", "appName", "a") gives {"url":"u","appName":"a"}, and no arguments give {}.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			o.addProperty(keyValues[i], keyValues[i + 1]);
		}
		// Encoded once; toByteArray returns the same array every time.
		final byte[] bytes = o.toString().getBytes(StandardCharsets.UTF_8);
		return new Packet.Body() {
			@Override
			public byte[] toByteArray() {
				return bytes;
			}
		};
	}

	/** Sends one command; 0 when it went out, -1 when no TV is connected. */
	private int send(byte command, String... keyValues) {
		// Read once, so a stop on another thread between the check and the write can't leave ch
		// null.
		Channel ch = channel;
		if (state != STATE_CONNECTED || ch == null) {
			return -1;
		}
		// The write is asynchronous, so 0 means the packet was handed to the channel, not that the
		// TV got it.
		ch.writeAndFlush(new Packet(PROTO_APP, command, (byte) 0, jsonBody(keyValues)));
		return 0;
	}

	// commands

	public int requestAppList() {
		// Goes out with the empty body {}.
		return send(CMD_APP_LIST);
	}

	public int openApp(String packageName) {
		return send(CMD_OPEN_APP, "packageName", packageName);
	}

	public int startApp(String packageName) {
		return openApp(packageName);
	}

	public int installApp(String url, String appName) {
		return send(CMD_INSTALL_APP, "url", url, "appName", appName);
	}

	public int startDownload(String url, String appName) {
		return send(CMD_DOWNLOAD, "url", url, "appName", appName);
	}

	public int downloadApp(String url, String appName) {
		return startDownload(url, appName);
	}

	public int uninstallApp(String packageName) {
		return send(CMD_UNINSTALL_APP, "packageName", packageName);
	}

	public int openTvSettings() {
		return send(CMD_TV_SETTINGS);
	}

	// listeners

	public void addMessageListener(MessageListener listener) {
		// null is ignored; a listener added twice gets every message twice.
		if (listener != null) {
			messageListeners.add(listener);
		}
	}

	public void removeMessageListener(MessageListener listener) {
		messageListeners.remove(listener);
	}

	public void addListener(MessageListener listener) {
		addMessageListener(listener);
	}

	public void removeListener(MessageListener listener) {
		removeMessageListener(listener);
	}

	public void addConnectionListener(ConnectionListener listener) {
		// Kept in the shared ListenerRegistry, where fireError and TvHandler read them, not in
		// this object.
		getListenerRegistry().addListener(listener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		getListenerRegistry().removeListener(listener);
	}

	public ListenerRegistry getListenerRegistry() {
		return ListenerRegistry.getInstance();
	}

	public ListenerRegistry getListenerManager() {
		return getListenerRegistry();
	}

	public ListenerRegistry getConnectionNotifier() {
		return getListenerRegistry();
	}

	// the connection under the names pages use

	public ClientManager getConnection() {
		return this;
	}

	public ClientManager getConnector() {
		return getConnection();
	}

	public ClientManager getMessenger() {
		return getConnection();
	}

	public ClientManager getController() {
		return getConnection();
	}

	public ClientManager getMessageClient() {
		return getConnection();
	}

	public ClientManager getSession() {
		return getConnection();
	}

	public ClientManager getMessageDispatcher() {
		return getConnection();
	}

	public ClientManager getConnectionDispatcher() {
		return getConnection();
	}

	public ClientManager getClient() {
		return getConnection();
	}

	// state: 0 connected, 1 connecting, 2 disconnected

	public int getConnectionState() {
		return state;
	}

	public int getConnectState() {
		return getConnectionState();
	}

	public int getStatus() {
		return getConnectionState();
	}

	public int getState() {
		return getConnectionState();
	}

	// the connected TV's address, "" when none

	public String getConnectedIp() {
		// Set only by an AuthMessage, so it stays "" while connecting.
		return connectedIp;
	}

	public String getDeviceId() {
		return getConnectedIp();
	}

	public String getDeviceIp() {
		return getConnectedIp();
	}

	public String getCurrentIp() {
		return getConnectedIp();
	}

	public String getServerIp() {
		return getConnectedIp();
	}

	public String getConnectedAddress() {
		return getConnectedIp();
	}

	public String getConnectedDevice() {
		return getConnectedIp();
	}

	public String getLastTvIp() {
		return lastTvIp;
	}

	// the current session (TV address and session id the TV gave), "" when none

	public String getSessionId() {
		int id = AesCipher.getInstance().getSessionId();
		// Gives the TV's address, "#" and the id, e.g. "<ip>#42"; it is "" unless the state is
		// connected and the id is 0 or more.
		return state == STATE_CONNECTED && id >= 0 ? connectedIp + "#" + id : "";
	}

	public String getConnectionKey() {
		return getSessionId();
	}

	public String getUserKey() {
		return getSessionId();
	}

	public String getAccount() {
		return getSessionId();
	}

	public String getAccountId() {
		return getSessionId();
	}

	public String getAccountKey() {
		return getSessionId();
	}

	/** URL on this phone (the connection's local address) the TV fetches a shared-storage file from. */
	public String getDownloadUrl(String path) {
		Channel ch = channel;
		// Uses the phone's own address on the TV connection, so one the TV can reach; with no
		// channel, the loopback address.
		String host = ch != null && ch.localAddress() != null
				? ((InetSocketAddress) ch.localAddress()).getAddress().getHostAddress() : "127.0.0.1";
		return "http://" + host + ":" + Integer.getInteger("ctdpad.file.port", 8089) + "/" + path;
	}
}
