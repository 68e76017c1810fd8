package com.belvatro.security.plugin.ctdpad;

import android.content.Intent;
import android.database.Cursor;

import com.belvatro.security.plugin.ctdpad.download.DownloadCallback;
import com.belvatro.security.plugin.ctdpad.download.DownloadService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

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

/** Job 21: DownloadService started as TvRemotePage starts it, against a loopback file server that honours Range. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    final byte[] body = new byte[100000];
    final List<String> ranges = new ArrayList<String>();
    final CountDownLatch goOn = new CountDownLatch(1);
    final List<Integer> progress = new ArrayList<Integer>();
    final List<String> done = new ArrayList<String>(), failed = new ArrayList<String>();
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(body);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tv.apk", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            int from = Integer.parseInt(range.replaceAll("\\D", ""));
            ex.sendResponseHeaders(206, body.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                int half = from == 0 ? body.length / 2 : body.length;
                out.write(body, from, half - from);
                out.flush();
                goOn.await(); // the first answer holds at half until the test stops the download
                out.write(body, half, body.length - half);
            } catch (Exception e) {
                // the phone went away
            }
        });
        server.start();
        DownloadService.setCallback(new DownloadCallback() {
            public void onProgress(String name, int p) { progress.add(p); }
            public void onSuccess(String name, String path) { done.add(path); }
            public void onFailed(String name) { failed.add(name); }
        });
    }

    @After
    public void tearDown() {
        goOn.countDown();
        server.stop(0);
    }

    void start(String url) {
        Intent intent = new Intent();
        intent.putExtra("task_name", "tvmgr");
        intent.putExtra("file_url", url);
        TMSService.a(new DownloadService(), intent);
    }

    @Test
    public void stoppedDownloadGoesOnFromTheStoredPositionToTheWholeFile() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tv.apk";
        start(url);
        assertTrue(Host.await(() -> !progress.isEmpty()));
        DownloadService.cancelled = true;
        goOn.countDown();
        assertTrue(Host.await(() -> failed.contains("tvmgr")));
        int stored;
        try (Cursor c = RuntimeEnvironment.getApplication().openOrCreateDatabase("downloadTask.db", 0, null)
                .rawQuery("SELECT total, curpos FROM table_task WHERE name = 'tvmgr'", null)) {
            c.moveToFirst();
            assertEquals(body.length, c.getInt(0));
            stored = c.getInt(1);
        }
        assertTrue(stored > 0 && stored < body.length);

        progress.clear();
        start(url);
        assertTrue(Host.await(() -> !done.isEmpty()));
        assertEquals(Arrays.asList("bytes=0-", "bytes=" + stored + "-"), ranges);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(new File(done.get(0)).toPath()));
        assertEquals(DownloadService.downloadDir + "/tvmgr.apk", done.get(0));
    }

    @Test
    public void unreachableFileIsReportedFailed() throws Exception {
        start("http://127.0.0.1:" + server.getAddress().getPort() + "/none.apk");
        assertTrue(Host.await(() -> failed.contains("tvmgr")));
        assertTrue(done.isEmpty() && progress.isEmpty());
    }
}
