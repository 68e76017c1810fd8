package com.belvatro.security.plugin.ctdpad;

import android.content.Intent;
import android.database.Cursor;

import com.belvatro.framework.network.RequestServerStandIn;
import com.belvatro.security.plugin.ctdpad.download.DownloadCallback;
import com.belvatro.security.plugin.ctdpad.download.DownloadService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tmsdk.common.TMSService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 21: DownloadService started as TvRemotePage starts it, against the request server stand-in's files. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    static final String URL = System.getProperty("ctdpad.server.url", "http://127.0.0.1:18080/");
    /**
     * The body is filled from a seeded Random, so every run serves the same bytes.
     */
    final byte[] body = new byte[100000];
    final List<Integer> progress = new ArrayList<Integer>();
    final List<String> done = new ArrayList<String>(), failed = new ArrayList<String>();
    File data;
    HttpServer server;
    /**
     * This is set on the test thread and polled on the server's handler thread, hence volatile.
     */
    volatile boolean stopped;
    /**
     * This is written by the handler thread and read by the test thread.
     */
    volatile String range; // of the last request

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(body);
        data = Files.createTempDirectory("server").toFile();
        Files.write(new File(data, "tv.apk").toPath(), body);
        RequestServerStandIn.start(URI.create(URL).getPort(), data);
        // The callback is set statically on the service, so each test installs its own fresh
        // lists.
        DownloadService.setCallback(new DownloadCallback() {
            public void onProgress(String name, int p) { progress.add(p); }
            public void onSuccess(String name, String path) { done.add(path); }
            public void onFailed(String name) { failed.add(name); }
        });
    }

    @After
    public void tearDown() {
        RequestServerStandIn.stop();
        // Stopping with a delay of 0 closes the server at once, even if a handler is still
        // waiting.
        if (server != null) server.stop(0);
    }

    void start(String url) {
        Intent intent = new Intent();
        // The task name keys the table_task row and names the part and finished files, tvmgr.tmp
        // and tvmgr.apk.
        intent.putExtra("task_name", "tvmgr");
        intent.putExtra("file_url", url);
        TMSService.a(new DownloadService(), intent);
    }

    @Test
    public void stoppedDownloadGoesOnFromTheStoredPositionToTheWholeFile() throws Exception {
        String url = serve(true);
        stop(url);
        int stored;
        try (Cursor c = RuntimeEnvironment.getApplication().openOrCreateDatabase("downloadTask.db", 0, null)
                .rawQuery("SELECT total, curpos FROM table_task WHERE name = 'tvmgr'", null)) {
            c.moveToFirst();
            // The stored total is the full body length, and curpos is how far the first run got.
            assertEquals(body.length, c.getInt(0));
            stored = c.getInt(1);
        }
        assertTrue(stored > 0 && stored < body.length);

        assertArrayEquals(body, startAgain(url));
        // The restart asks only for the rest of the file. For example, a stored 10000 sends
        // "bytes=10000-".
        assertEquals("bytes=" + stored + "-", range);
        // The last progress report must be 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals(DownloadService.downloadDir + "/tvmgr.apk", done.get(0));
    }

    /** Serves the body, from the Range's start unless told to ignore it, holding what follows its first 10000 bytes until stopped. */
    String serve(final boolean honourRange) throws Exception {
        // Port 0 lets the system pick a free port, which is then put into the returned URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            range = ex.getRequestHeaders().getFirst("Range");
            // Dropping every non-digit turns "bytes=10000-" into 10000. With honourRange false, it
            // always starts from 0.
            int from = honourRange && range != null ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            // A resumed request gets 206 with only the remaining length. A request from zero gets
            // 200 with the whole body.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, from, 10000);
                out.flush();
                while (!stopped) Thread.yield();
                // On the second request stopped is already true, so the rest goes out without
                // waiting.
                out.write(body, from + 10000, body.length - from - 10000);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tv.apk";
    }

    /** Stops the download after its first bytes. */
    void stop(String url) throws Exception {
        start(url);
        // Cancelling before the held bytes are released makes the service stop partway, after its
        // first bytes.
        DownloadService.cancelled = true;
        stopped = true;
        // A cancelled download is reported through onFailed.
        assertTrue(Host.await(() -> failed.contains("tvmgr")));
    }

    /** Starts the download again and gives the bytes of the file it reports done. */
    byte[] startAgain(String url) throws Exception {
        start(url);
        assertTrue(Host.await(() -> !done.isEmpty()));
        return Files.readAllBytes(new File(done.get(0)).toPath());
    }

    @Test
    public void downloadThatFailedBeforeItsFirstByteStartsOverWhenStartedAgain() throws Exception {
        RequestServerStandIn.stop();
        start(URL + "tv.apk");
        assertTrue(Host.await(() -> failed.contains("tvmgr")));
        // The restart reuses the same folder and port, so the same URL now serves the file.
        RequestServerStandIn.start(URI.create(URL).getPort(), data);
        assertArrayEquals(body, startAgain(URL + "tv.apk"));
    }

    @Test
    public void stoppedDownloadWhosePartWasRemovedStartsOver() throws Exception {
        String url = serve(true);
        stop(url);
        // Once the part file is gone, the stored position cannot be used and the download must
        // take the whole file again.
        assertTrue(new File(DownloadService.downloadDir, "tvmgr.tmp").delete());
        assertArrayEquals(body, startAgain(url));
    }

    @Test
    public void stoppedDownloadFromAServerThatIgnoresTheRangeTakesTheWholeFile() throws Exception {
        // This server answers every request with 200 and the full body, so the restart must
        // replace the part rather than append to it.
        String url = serve(false);
        stop(url);
        assertArrayEquals(body, startAgain(url));
    }

    @Test
    public void unreachableFileIsReportedFailed() throws Exception {
        start(URL + "none.apk");
        assertTrue(Host.await(() -> failed.contains("tvmgr")));
        // A missing file must fail without any progress report.
        assertTrue(done.isEmpty() && progress.isEmpty());
    }
}
