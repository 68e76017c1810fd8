/* Stand-in (stubs/) for the TV side of the com.netty.client connection (the TV helper app on a device):
 * a loopback server speaking PacketEncoder's framing. It takes the session key, answers the app-list
 * request from <dataDir>/apps.json, pushes <dataDir>/device.json (type 8) and stats.json (type 6) after
 * the key exchange, pushes its app list, stats.json and device.json again every -Dctdpad.tv.pushMs (default 2000) ms, and prints every
 * open/install/download/uninstall/settings request. An uninstalled app leaves its list (type 4 tells the phone).
 * Run alone: java -Dctdpad.tv.port=9988 -Dctdpad.tv.data=stubs/data/tv com.netty.tvstandin.TvStandInServer */
package com.netty.tvstandin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netty.client.codec.AesCipher;
import com.netty.client.connector.ClientManager;
import com.netty.client.msg.AppInfo;
import com.netty.client.msg.AppInfoList;
import com.netty.client.msg.AppRemoveMessage;
import com.netty.client.msg.AuthMessage;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TvStandInServer {
	private static final Gson GSON = new Gson();
	private static final AtomicInteger SESSIONS = new AtomicInteger();
	private static final Set<Socket> CLIENTS = ConcurrentHashMap.newKeySet();
	private static final Set<String> REMOVED = ConcurrentHashMap.newKeySet();
	private static ServerSocket server;

	public static void main(String[] args) throws Exception {
		start(Integer.getInteger(ClientManager.PORT_PROPERTY, ClientManager.DEFAULT_PORT),
				new File(System.getProperty("ctdpad.tv.data", "stubs/data/tv")));
		Thread.currentThread().join();
	}

	public static synchronized void start(int port, final File dataDir) throws IOException {
		final ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		server = ss;
		REMOVED.clear();
		System.out.println("TV stand-in: listening on " + ss.getLocalSocketAddress() + ", data " + dataDir);
		Thread accept = new Thread(new Runnable() {
			public void run() {
				while (!ss.isClosed()) {
					try {
						final Socket s = ss.accept();
						CLIENTS.add(s);
						Thread t = new Thread(new Runnable() {
							public void run() {
								serve(s, dataDir);
							}
						}, "tv-stand-in-client");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, "tv-stand-in");
		accept.setDaemon(true);
		accept.start();
	}

	public static synchronized void stop() throws IOException {
		if (server != null) {
			server.close();
			server = null;
		}
		for (Socket s : CLIENTS) {
			s.close();
		}
	}

	private static void serve(Socket s, File dataDir) {
		String peer = s.getRemoteSocketAddress().toString();
		System.out.println("TV stand-in: phone connected from " + peer);
		byte[] key = null;
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				byte[] header = new byte[7];
				in.readFully(header);
				// Bytes 0-1 give the body length, little-endian. Byte 3 selects the default key
				// for the key exchange, and byte 4 is the command; the other header bytes are not
				// read.
				byte[] body = new byte[(header[0] & 0xff) | (header[1] & 0xff) << 8];
				in.readFully(body);
				// Until CMD_AUTH has set key it is null, so any earlier frame that is not marked
				// with PROTO_KEY fails here and ends the session through the catch.
				byte[] plain = aes(Cipher.DECRYPT_MODE, header[3] == ClientManager.PROTO_KEY ? defaultKey() : key, body);
				JsonObject req = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
				switch (header[4]) {
				case ClientManager.CMD_AUTH:
					key = Base64.getDecoder().decode(req.get("key").getAsString());
					int session = SESSIONS.incrementAndGet();
					System.out.println("TV stand-in: session " + session + " with " + peer);
					send(out, key, 1, GSON.toJson(new AuthMessage(s.getLocalAddress().getHostAddress(), String.valueOf(session))));
					sendFile(out, key, 8, new File(dataDir, "device.json"));
					sendFile(out, key, 6, new File(dataDir, "stats.json"));
					// Each key exchange starts another push thread, and that thread keeps the key
					// from its own exchange.
					pushApps(s, out, key, dataDir);
					break;
				case ClientManager.CMD_APP_LIST:
					AppInfoList list = appList(dataDir);
					System.out.println("TV stand-in: app list requested, sending " + list.getApps().size() + " apps");
					send(out, key, 5, GSON.toJson(list));
					break;
				case ClientManager.CMD_OPEN_APP:
					System.out.println("TV stand-in: open app " + req.get("packageName").getAsString());
					break;
				case ClientManager.CMD_INSTALL_APP:
					System.out.println("TV stand-in: install " + req.get("appName").getAsString() + " from " + req.get("url").getAsString());
					break;
				case ClientManager.CMD_DOWNLOAD:
					System.out.println("TV stand-in: download " + req.get("appName").getAsString() + " from " + req.get("url").getAsString());
					break;
				case ClientManager.CMD_UNINSTALL_APP:
					System.out.println("TV stand-in: uninstall " + req.get("packageName").getAsString());
					// REMOVED is shared by all connections and cleared only in start, so an
					// uninstalled app stays out of every phone's list until the server restarts.
					REMOVED.add(req.get("packageName").getAsString());
					send(out, key, 4, GSON.toJson(new AppRemoveMessage(req.get("packageName").getAsString())));
					break;
				case ClientManager.CMD_TV_SETTINGS:
					System.out.println("TV stand-in: open TV settings");
					break;
				default:
					System.out.println("TV stand-in: unknown command " + header[4] + " " + req);
				}
			}
		} catch (Exception e) {
			System.out.println("TV stand-in: phone " + peer + " gone (" + e + ")");
		} finally {
			CLIENTS.remove(s);
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** The apps of apps.json less those uninstalled. */
	private static AppInfoList appList(File dataDir) throws IOException {
		AppInfoList list = new AppInfoList();
		String apps = new String(Files.readAllBytes(new File(dataDir, "apps.json").toPath()), StandardCharsets.UTF_8);
		for (AppInfo a : GSON.fromJson(apps, AppInfo[].class)) {
			if (!REMOVED.contains(a.packageName)) {
				list.addApp(a.packageName, a.appName, a.versionCode, a.versionName, a.isSystemApp, a.signature, a.size, a.firstInstallTime);
			}
		}
		return list;
	}

	/** Sends the app list, the junk figures (stats.json, type 6) and the device facts (device.json, type 8) every ctdpad.tv.pushMs while the phone stays connected. */
	private static void pushApps(final Socket s, final OutputStream out, final byte[] key, final File dataDir) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					while (!s.isClosed()) {
						Thread.sleep(Long.getLong("ctdpad.tv.pushMs", 2000));
						send(out, key, 5, GSON.toJson(appList(dataDir)));
						sendFile(out, key, 6, new File(dataDir, "stats.json"));
						sendFile(out, key, 8, new File(dataDir, "device.json"));
					}
				} catch (Exception e) {
					// the phone is gone
				}
			}
		}, "tv-stand-in-push");
		t.setDaemon(true);
		t.start();
	}

	private static void sendFile(OutputStream out, byte[] key, int type, File f) throws Exception {
		if (f.isFile()) {
			send(out, key, type, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		}
	}

	/** Writes one frame: body length (little-endian), version 1, protoUid 1, command = message type. */
	private static synchronized void send(OutputStream out, byte[] key, int type, String json) throws Exception {
		byte[] body = aes(Cipher.ENCRYPT_MODE, key, json.getBytes(StandardCharsets.UTF_8));
		// For example, a 300-byte encrypted body is sent with length bytes 0x2C then 0x01.
		out.write(new byte[] { (byte) body.length, (byte) (body.length >> 8), 1, 1, (byte) type, 0, 0 });
		out.write(body);
		out.flush();
	}

	/** The same cipher as AesCipher: AES/CBC/PKCS5Padding, the key also the IV. */
	private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
		return cipher.doFinal(data);
	}

	/** AesCipher's default key, read from it so both ends always share it. */
	private static byte[] defaultKey() throws Exception {
		Field f = AesCipher.class.getDeclaredField("defaultKey");
		f.setAccessible(true);
		return (byte[]) f.get(AesCipher.getInstance());
	}
}
