package com.belvatro.security.plugin.ctdpad;

import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.network.RequestServerStandIn;
import com.belvatro.security.plugin.ctdpad.feature.model.VideoBean;
import com.belvatro.security.plugin.ctdpad.fg.page.CctvPage;
import com.belvatro.security.plugin.ctdpad.fg.page.VideoCastPage;
import com.belvatro.security.plugin.ctdpad.fg.page.VideoListPage;
import com.belvatro.security.plugin.ctdpad.fg.page.WebVideoShowPage;
import com.netty.client.connector.ClientManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import mars.tvcontroler.Native.TVProjectionFactory;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uilib.frame.BasePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15-17: videos, web video and live channels cast to the TV stand-in, which prints each command. */
@RunWith(RobolectricTestRunner.class)
public class VideoCastJobsTest {
    /**
     * Same server address as the other job tests, overridable by the same property.
     */
    static final String SERVER = System.getProperty("ctdpad.server.url", "http://127.0.0.1:18080/");
    Host host;

    @BeforeClass
    public static void servers() throws Exception {
        Host.startServers();
    }

    @AfterClass
    public static void stop() throws Exception {
        Host.stopServers();
    }

    @Before
    public void setUp() {
        ClientManager.getInstance().stop(); // no TV connection left from other tests
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        // Both halves are destroyed after each test; host is never null here.
        host.fg.onDestroy();
        host.bg.onDestroy();
    }

    /** The host's request 33292290: select the TV at 127.0.0.1. */
    void selectTv() {
        Bundle in = new Bundle();
        in.putInt("todo", 33292290);
        in.putString("deviceIp", "127.0.0.1");
        host.bg.handleRequest(in, new Bundle());
    }

    /** An MP4 whose movie header gives its length. */
    static void mp4(String name, int seconds) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        // Creates folders such as Movies so that nested paths can be written.
        f.getParentFile().mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
        // The ftyp box is 16 bytes: 4 for the size, 8 for the type and major brand, and 4 for a
        // minor version of 0.
        out.writeInt(16); out.writeBytes("ftypisom"); out.writeInt(0);
        // The moov size is its own 8-byte header plus the single 108-byte mvhd.
        out.writeInt(8 + 108); out.writeBytes("moov");
        out.writeInt(108); out.writeBytes("mvhd"); out.writeInt(0); out.writeInt(0); out.writeInt(0);
        // The mvhd has version and flags, creation and modification times, a timescale of 1000 and
        // a duration of seconds×1000, padded with 80 zero bytes: 8+4×5+80 = 108, so 95 s is stored
        // as 95000.
        out.writeInt(1000); out.writeInt(seconds * 1000); out.write(new byte[80]);
        out.close();
    }

    View view(int id) {
        return host.activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    static void click(View v) {
        v.performClick();
        Host.idle();
    }

    static void later(int seconds) {
        // Moves the paused main looper clock forward, running every task that falls due, which is
        // how the 10 s waits are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Static so that result() can count; tests reset it before they rely on it.
     */
    static int answered; // page dialogs answered

    static JsPromptResult result() {
        return new JsPromptResult(new JsResult.ResultReceiver() {
            public void onJsResultComplete(JsResult r) {
                answered++;
            }
        });
    }

    @Test
    public void job15VideosFoundOneCastPlayPauseSeek() throws Exception {
        mp4("Movies/trip.mp4", 95);
        mp4("concert.mp4", 3725);
        // Only trip and concert are listed.
        mp4("clip.mp4", 5); // 10 s or less: not listed
        selectTv();
        host.open(33292321, null);
        final AdapterView<?> grid = (AdapterView<?>) view(R.id.gc);
        assertTrue(Host.await(() -> grid.getCount() == 2 && grid.getVisibility() == View.VISIBLE));
        HashSet<String> shown = new HashSet<String>();
        for (int i = 0; i < 2; i++) shown.add(((VideoBean) grid.getItemAtPosition(i)).getVideoDuration());
        // 95 s shows as "01:35" and 3725 s, which is 1 h 2 min 5 s, as "1:02:05"; a set is
        // compared because the order of the grid is not fixed.
        assertEquals(new HashSet<String>(Arrays.asList("01:35", "1:02:05")), shown);
        final VideoBean video = (VideoBean) grid.getItemAtPosition(0);
        String tv = Host.printed(() -> {
            // The click opens the cast page, ga pauses then restarts, and gb seeks forward from 0
            // to 5000 ms.
            grid.performItemClick(null, 0, 0);
            Host.idle();
            click(view(R.id.ga));
            click(view(R.id.ga));
            click(view(R.id.gb));
        });
        assertTrue(PiInstance.getCurrentPage() instanceof VideoCastPage);
        assertTrue(tv, tv.contains("TV 127.0.0.1 <- media 3001 type=0 pos=0 null null " + video.getVideoPath()));
        assertTrue(tv, tv.contains("media 3002 type=0 pos=0 null null PAUSE\n") && tv.contains("media 3010 type=0 pos=0 null null RESTART\n"));
        assertTrue(tv, tv.contains("media 3004 type=0 pos=5000 null null SEEKTO\n"));
        assertEquals(video.getVideoName(), text(R.id.bv));
        assertEquals("/" + video.getVideoDuration(), text(R.id.g7));
        // The position reads 00:05 after the 5 s forward step.
        assertEquals("00:05", text(R.id.g6));
    }

    /** The web video page opened on the stand-in's page, as from a 优酷 link. */
    static WebView webVideo(Host host) {
        Bundle extras = new Bundle();
        extras.putString("video_url", SERVER + "page.html");
        extras.putString("jump_from", "优酷");
        host.open(33292323, extras);
        return (WebView) host.activity.findViewById(R.id.fb);
    }

    /** What the page's hook script does when a video of the page is played. */
    static void played(WebView web) {
        // The prompt message "palyUrl" carries JSON with the URL, DOMAIN and TITLE of the video to
        // cast.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, SERVER + "page.html", "palyUrl",
                "{\"URL\":\"" + SERVER + "clip.mp4\",\"DOMAIN\":\"127.0.0.1\",\"TITLE\":\"Clip\"}", result());
        Host.idle();
    }

    @Test
    public void job16VideoLinkOfPageCastToTv() throws Exception {
        selectTv();
        WebView web = webVideo(host);
        assertEquals(SERVER + "page.html", shadowOf(web).getLastLoadedUrl());
        // gv stays gone until a video has been played.
        assertEquals(View.GONE, view(R.id.gv).getVisibility());
        String tv = Host.printed(() -> {
            played(web);
            // Two seconds of playing before gw stops it, so the position reads 00:02 against a
            // length of 01:00.
            later(2);
            click(view(R.id.gw));
        });
        assertTrue(tv, tv.contains("TV 127.0.0.1 <- media 3001 type=3 pos=0 127.0.0.1 null " + SERVER + "clip.mp4\n"));
        assertTrue(tv, tv.contains("media 3003 type=3 pos=0 null null STOP\n"));
        assertEquals("00:02", text(R.id.ha));
        assertEquals("/01:00", text(R.id.hb));
    }

    @Test
    public void job17ChannelListOneChannelCastToTv() throws Exception {
        selectTv();
        host.open(33292324, null);
        final AdapterView<?> list = (AdapterView<?>) view(R.id.fc);
        // 18 channels plus one more entry; position 1 is the first channel.
        assertEquals(1 + 18, list.getCount());
        final WebView web = (WebView) view(R.id.fb);
        // The page load callbacks run before the click, as they would once the page had loaded.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        String tv = Host.printed(() -> {
            list.performItemClick(null, 1, 1);
            Host.idle();
            String page = shadowOf(web).getLastLoadedUrl();
            // What the page's hook script reports once the channel's stream is found.
            shadowOf(web).getWebChromeClient().onJsPrompt(web, page, "send_url", SERVER + "cctv1.m3u8," + page, result());
            Host.idle();
        });
        assertEquals("http://tv.cctv.com/live/cctv1/", shadowOf(web).getLastLoadedUrl());
        assertTrue(tv, tv.contains("TV 127.0.0.1 <- media 3001 type=3 pos=0 null ") && tv.contains(" " + SERVER + "cctv1.m3u8\n"));
        assertEquals("CCTV-1 综合", text(R.id.fk));
        assertEquals(View.VISIBLE, view(R.id.fg).getVisibility());
        // fh stops the channel on the TV.
        assertTrue(Host.printed(() -> click(view(R.id.fh))).contains("media 3003 type=3 pos=0 null null STOP\n"));
    }

    @Test
    public void castPageSeekPositionsKeepToTheMedia() throws Exception {
        selectTv();
        Bundle extras = new Bundle();
        extras.putString("videoName", "trip.mp4");
        extras.putString("videoDuration", "01:35");
        extras.putString("videoPath", "/sdcard/trip.mp4");
        host.open(33292322, extras);
        final SeekBar bar = (SeekBar) view(R.id.co);
        String tv = Host.printed(() -> {
            click(view(R.id.g8)); // back from 0 stays at 0
            SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
            drag.onStartTrackingTouch(bar);
            // fromUser is true, between start and stop of tracking, so the drag itself seeks to
            // 56000.
            drag.onProgressChanged(bar, 56000, true);
            drag.onStopTrackingTouch(bar);
            Host.idle();
            click(view(R.id.gb)); // forward past the end stops at the media's length
        });
        // Checks the order: 0 first, then 56000, then 60000, since 56000 + 5000 = 61000 is capped
        // at a length of 60000, not at the 01:35 passed in the extras.
        int back = tv.indexOf("pos=0 null null SEEKTO"), drag = tv.indexOf("pos=56000 null null SEEKTO");
        assertTrue(tv, back >= 0 && drag > back && tv.indexOf("pos=60000 null null SEEKTO") > drag);
    }

    @Test
    public void withNoTvSelectedNothingIsCast() throws Exception {
        mp4("trip.mp4", 95);
        host.open(33292321, null);
        final AdapterView<?> grid = (AdapterView<?>) view(R.id.gc);
        assertTrue(Host.await(() -> grid.getCount() == 1));
        String tv = Host.printed(() -> {
            grid.performItemClick(null, 0, 0);
            // Eleven seconds passes the 10 s wait for a TV, and the second click comes after it.
            later(11);
            grid.performItemClick(null, 0, 0);
            Host.idle();
        });
        assertFalse(tv, tv.contains("TV "));
        assertTrue(PiInstance.getCurrentPage() instanceof VideoListPage);
        // With no TV selected, the page stays on the list and only a toast appears.
        assertEquals("请安装或打开电视端星河TV助手", ShadowToast.getTextOfLatestToast());
        Bundle extras = new Bundle();
        extras.putString("videoPath", "/sdcard/trip.mp4");
        // Opening the cast page directly with a path also sends nothing.
        assertFalse(Host.printed(() -> host.open(33292322, extras)).contains("TV "));
        host.open(33292324, null);
        later(11);
        assertFalse(Host.printed(() -> ((AdapterView<?>) view(R.id.fc)).performItemClick(null, 1, 1)).contains("TV "));
        assertTrue(PiInstance.getCurrentPage() instanceof CctvPage);
        assertEquals("请安装或打开电视端腾讯电视管家", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoLongVideoTheEmptyViewShows() throws Exception {
        // Exactly 10 s is not listed, and a non-video file is ignored too, so only the empty view
        // dc shows.
        mp4("clip.mp4", 10);
        new File(Environment.getExternalStorageDirectory(), "notes.txt").createNewFile();
        host.open(33292321, null);
        assertTrue(Host.await(() -> view(R.id.dc).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, view(R.id.gc).getVisibility());
        assertEquals(View.GONE, view(R.id.b).getVisibility());
    }

    /** Requests "2009" (the online video list) the request server stand-in received. */
    static int videoListsAsked() {
        // Counts exact body matches on a copy of RECEIVED.
        return Collections.frequency(new ArrayList<String>(RequestServerStandIn.RECEIVED), "{\"id\":\"2009\",\"request\":{}}");
    }

    @Test
    public void onlineVideosListedOnceWhenThePageResumesWhileTheyLoad() throws Exception {
        // RECEIVED is never cleared in this class, so the count starts from a baseline.
        final int asked = videoListsAsked();
        selectTv();
        BasePage page = host.open(33292289, null);
        AppJobsTest.find(host.activity.getWindow().getDecorView(), TextView.class, "视频").performClick();
        // Pausing and resuming while the list loads asks a second time (asked + 2), yet the list
        // must hold 4 videos, not two loads' worth.
        page.onPause();
        page.onResume();
        final AdapterView<?> videos = (AdapterView<?>) view(R.id.gl);
        assertTrue(Host.await(() -> videoListsAsked() == asked + 2 && videos.getCount() >= 4));
        Thread.sleep(500); // both answers are in
        Host.idle();
        assertEquals(4, videos.getCount());
    }

    @Test
    public void pageDialogsOfWebVideoAndLiveChannelsAreAnswered() throws Exception {
        selectTv();
        WebView web = webVideo(host);
        JsResult confirm = result();
        // The page answers a confirm by cancelling it, on both the web video page and the channel
        // page.
        shadowOf(web).getWebChromeClient().onJsConfirm(web, SERVER + "page.html", "Leave?", confirm);
        assertTrue(shadowOf(confirm).wasCancelled());
        host.open(33292324, null);
        web = (WebView) view(R.id.fb);
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        confirm = result();
        shadowOf(web).getWebChromeClient().onJsConfirm(web, SERVER + "page.html", "Leave?", confirm);
        assertTrue(shadowOf(confirm).wasCancelled());
        // a source error reported by a page other than the one now loaded
        answered = 0;
        shadowOf(web).getWebChromeClient().onJsPrompt(web, SERVER + "page.html", "videoSrcError", "err," + SERVER + "page.html", result());
        // Even a source error from another page gets its prompt answered exactly once.
        assertEquals(1, answered);
    }

    @Test
    public void castPagesClosedQueryTheTvNoMore() throws Exception {
        // first no TV (the 10 s timeouts), then a saved TV that answers "no" (the re-queries)
        for (String device : new String[] {"", "127.0.0.9"}) {
            // Round one saves an empty device and round two an address the search never found.
            host.activity.getSharedPreferences("deviceIp", 0).edit().putString("device", device).commit();
            for (int id : new int[] {33292324, 33292321, 33292323, 33292320}) {
                // Each page is closed at once, while its query may still be under way.
                host.open(id, null).onDestroy();
                // a "no" to a query still under way arrives after the page closed
                TVProjectionFactory.getTVProjection(host.activity, null).canPlayRemoteMedia(device);
            }
            // A minute of looper time must print no further query once every page is closed.
            String tv = Host.printed(() -> later(60));
            assertFalse(tv, tv.contains("canPlayRemoteMedia"));
        }
    }

    @Test
    public void castPageTakesTheLengthFromTheFirstReportThatKnowsIt() throws Exception {
        selectTv();
        Bundle extras = new Bundle();
        extras.putString("videoPath", "/sdcard/trip.mp4");
        // openPage returns the page itself, so the TV reports can be fed straight to it.
        VideoCastPage page = (VideoCastPage) PiInstance.openPage(33292322, extras, host.activity);
        Bundle unknown = new Bundle();
        unknown.putInt("CMD", 3021);
        unknown.putInt("TYPE", 0);
        unknown.putInt("CURPOS", 0);
        // A TOTAL of -1 means the length is unknown; the page must stay open, and a later 5 s
        // forward seek still goes out once the reports with the length follow.
        unknown.putInt("TOTAL", -1);
        page.remoteMediaCmdResult(unknown);
        Host.idle(); // the TV's reports with the length follow
        assertFalse(host.activity.isFinishing());
        String tv = Host.printed(() -> click(view(R.id.gb)));
        assertTrue(tv, tv.contains("media 3004 type=0 pos=5000 null null SEEKTO"));
    }
}
