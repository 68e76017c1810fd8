package com.belvatro.security.plugin.ctdpad;

import android.content.Intent;
import android.database.Cursor;

import com.belvatro.framework.network.RequestServerStandIn;
import com.belvatro.security.plugin.ctdpad.download.DownloadCallback;
import com.belvatro.security.plugin.ctdpad.download.DownloadService;

import java.io.File;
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
    final byte[] body = new byte[100000];
    final List<Integer> progress = new ArrayList<Integer>();
    final List<String> done = new ArrayList<String>(), failed = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(body);
        File data = Files.createTempDirectory("server").toFile();
        Files.write(new File(data, "tv.apk").toPath(), body);
        RequestServerStandIn.start(URI.create(URL).getPort(), data);
        DownloadService.setCallback(new DownloadCallback() {
            public void onProgress(String name, int p) { progress.add(p); }
            public void onSuccess(String name, String path) { done.add(path); }
            public void onFailed(String name) { failed.add(name); }
        });
    }

    @After
    public void tearDown() {
        RequestServerStandIn.stop();
    }

    void start(String url) {
        Intent intent = new Intent();
        intent.putExtra("task_name", "tvmgr");
        intent.putExtra("file_url", url);
        TMSService.a(new DownloadService(), intent);
    }

    @Test
    public void stoppedDownloadGoesOnFromTheStoredPositionToTheWholeFile() throws Exception {
        start(URL + "tv.apk");
        DownloadService.cancelled = true; // stopped at its first read
        assertTrue(Host.await(() -> failed.contains("tvmgr")));
        int stored;
        try (Cursor c = RuntimeEnvironment.getApplication().openOrCreateDatabase("downloadTask.db", 0, null)
                .rawQuery("SELECT total, curpos FROM table_task WHERE name = 'tvmgr'", null)) {
            c.moveToFirst();
            assertEquals(body.length, c.getInt(0));
            stored = c.getInt(1);
        }
        assertTrue(stored > 0 && stored < body.length);

        String printed = Host.printed(() -> {
            start(URL + "tv.apk");
            try {
                assertTrue(Host.await(() -> !done.isEmpty()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(printed, printed.contains("GET /tv.apk 206 bytes=" + stored + "-"));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(new File(done.get(0)).toPath()));
        assertEquals(DownloadService.downloadDir + "/tvmgr.apk", done.get(0));
    }

    @Test
    public void unreachableFileIsReportedFailed() throws Exception {
        start(URL + "none.apk");
        assertTrue(Host.await(() -> failed.contains("tvmgr")));
        assertTrue(done.isEmpty() && progress.isEmpty());
    }
}
