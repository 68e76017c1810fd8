/*
 * Tests ClientManager, a singleton, against TvStandInServer. setUp adds a connection listener and
 * a message listener that put each event into one queue, as a string or as the message object.
 * await pumps the main looper and takes events from that queue until one matches. tearDown removes
 * the listeners and stops the server, so each test starts with no TV unless it starts one.
 */
package com.belvatro.security.plugin.ctdpad;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.netty.client.connector.ClientManager;
import com.netty.client.listener.ConnectionListener;
import com.netty.client.listener.MessageListener;
import com.netty.client.msg.AppInfoList;
import com.netty.client.msg.ClientMessage;
import com.netty.tvstandin.TvStandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** ClientManager against the TV stand-in; its messages come through the main looper. */
@RunWith(RobolectricTestRunner.class)
public class TvConnectionTest {
    static final File TV_DATA = new File("stubs/data/tv");
    final ClientManager cm = ClientManager.getInstance();
    /**
     * Holds events in arrival order; the listener callbacks write to it, and only await reads from
     * it.
     */
    final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
    final ConnectionListener conn = new ConnectionListener() {
        public void onConnect() { events.add("connect"); }
        public void onDisconnect() { events.add("disconnect"); }
        public void onError(int code) { events.add("error " + code); }
    };
    final MessageListener msgs = new MessageListener() {
        public void onMessage(ClientMessage m) { events.add(m); }
    };

    @Before
    public void setUp() {
        cm.getConnector().addConnectionListener(conn);
        cm.getMessenger().addMessageListener(msgs);
    }

    @After
    public void tearDown() throws Exception {
        cm.getConnection().removeConnectionListener(conn);
        cm.getMessenger().removeMessageListener(msgs);
        TvStandInServer.stop();
    }

    /** The first event equal to the string or of the message class, within 5 s; the events before it are passed over. */
    Object await(Object what) {
        try {
            for (int i = 0; i < 100; i++) {
                Host.idle();
                // Each round idles, then waits up to 50 ms for an event; 100 rounds give about 5
                // s. Events taken that do not match are dropped.
                Object e = events.poll(50, TimeUnit.MILLISECONDS);
                // A match is either equal to what, for strings such as "connect", or an instance
                // of what when what is a Class.
                if (e != null && (e.equals(what) || what instanceof Class && ((Class<?>) what).isInstance(e))) return e;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        fail("no " + what);
        // fail throws, so this return only completes the method.
        return null;
    }

    @Test
    public void connectListsAppsOpensAppAndDisconnectsWhenTvStops() throws Exception {
        TvStandInServer.start(Integer.getInteger("ctdpad.tv.port", 9988), TV_DATA);
        cm.connect("127.0.0.1");
        await("connect");
        assertEquals(ClientManager.STATE_CONNECTED, cm.getConnectionState());
        assertEquals("127.0.0.1", cm.getConnectedIp());

        // An array lets the lambda store the result; a local variable used in it would have to be
        // effectively final.
        final AppInfoList[] list = new AppInfoList[1];
        // the stand-in serves one phone in order: when the list is back, the open request was handled
        String tv = Host.printed(() -> {
            // Both calls return 0 while connected; the same openApp returns -1 after the
            // disconnect below.
            assertEquals(0, cm.openApp("com.example.tv.weather"));
            assertEquals(0, cm.requestAppList());
            list[0] = (AppInfoList) await(AppInfoList.class);
        });
        assertTrue(tv, tv.contains("open app com.example.tv.weather"));
        // The expected list is read from the same apps.json the server serves, so the size and the
        // last package name must match.
        JsonArray apps = JsonParser.parseString(new String(Files.readAllBytes(new File(TV_DATA, "apps.json").toPath()),
                "UTF-8")).getAsJsonArray();
        assertEquals(5, list[0].messageType);
        assertEquals(apps.size(), list[0].getApps().size());
        assertEquals(apps.get(apps.size() - 1).getAsJsonObject().get("packageName").getAsString(),
                list[0].getApps().get(apps.size() - 1).packageName);

        // Stopping the server ends the connection. The manager then reports a disconnect, clears
        // the connected IP and keeps the last TV IP.
        TvStandInServer.stop();
        await("disconnect");
        assertEquals(ClientManager.STATE_DISCONNECTED, cm.getConnectionState());
        assertEquals("", cm.getConnectedIp());
        assertEquals("127.0.0.1", cm.getLastTvIp());
        assertEquals(-1, cm.openApp("com.example.tv.weather"));
    }

    @Test
    public void refusedConnectionReportsErrorAndStaysDisconnected() {
        // No server runs here because tearDown stopped it, so the connect is refused and reported
        // as ERROR_CONNECT_FAILED.
        cm.connect("127.0.0.1");
        await("error " + ClientManager.ERROR_CONNECT_FAILED);
        assertFalse(events.contains("connect"));
        assertEquals(-1, cm.requestAppList()); // pages of earlier tests in this sandbox may already be trying again
    }
}
