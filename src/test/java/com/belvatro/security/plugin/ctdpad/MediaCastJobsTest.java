package com.belvatro.security.plugin.ctdpad;

import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.security.plugin.ctdpad.fg.page.PhotoCastPage;
import com.belvatro.security.plugin.ctdpad.fg.page.PhotoProjectionPage;
import com.belvatro.security.plugin.ctdpad.fg.page.PhotoViewerPage;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 (photos to the TV) and 14 (music to the TV) as the host joins them, with the phone's media in storage. */
@RunWith(RobolectricTestRunner.class)
public class MediaCastJobsTest {
    Host host;
    File camera;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        camera = new File(Environment.getExternalStorageDirectory(), "Camera");
        camera.mkdirs();
    }

    void put(String from, String name, long modified) throws Exception {
        File f = new File(camera, name);
        Files.copy(new File(from).toPath(), f.toPath());
        f.setLastModified(modified);
    }

    void selectTv() {
        Bundle in = new Bundle();
        in.putInt("todo", 33292290);
        in.putString("deviceIp", "127.0.0.1");
        host.bg.handleRequest(in, new Bundle());
    }

    <T extends View> T view(int id) {
        return host.activity.findViewById(id);
    }

    void tap(int listId, int position) {
        AdapterView<?> list = view(listId);
        list.performItemClick(null, position, position);
        Host.idle();
    }

    void openMusicWithTv() throws Exception {
        put("stubs/data/music/Morning.wav", "Morning.wav", 1000000000000L);
        put("stubs/data/music/Evening.wav", "Evening.wav", 1000000000000L);
        selectTv();
        host.open(33292320, null);
        assertTrue(Host.await(() -> ((AdapterView<?>) view(R.id.hw)).getCount() == 3));
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void photosListedByFolderOneCastAndPagingCastsTheNext() throws Exception {
        put("stubs/data/server/img/banner.png", "banner.png", 1000000000000L);
        put("stubs/data/server/img/icon.png", "icon.png", 1100000000000L);
        selectTv();
        host.open(33292311, null);
        assertTrue(Host.await(() -> view(R.id.fw).getVisibility() == View.VISIBLE));
        assertEquals("Camera", PhotoCastPage.folderItems.get(0).getSavePath());
        assertEquals(2, PhotoCastPage.folderItems.get(0).getProgress());
        tap(R.id.fw, 0);
        assertTrue(PiInstance.getCurrentPage() instanceof PhotoProjectionPage);
        assertEquals(2, ((AdapterView<?>) view(R.id.fx)).getCount());
        String cast = Host.printed(() -> tap(R.id.fx, 0));
        assertTrue(PiInstance.getCurrentPage() instanceof PhotoViewerPage);
        assertTrue(cast, cast.contains("TV 127.0.0.1 <- media 3001 type=2 pos=0 null null " + new File(camera, "icon.png")));
        String next = Host.printed(() -> tap(R.id.fz, 1));
        assertTrue(next, next.contains("media 3001 type=2 pos=0 null null " + new File(camera, "banner.png")));
        assertEquals("2/2", text(R.id.g0));
    }

    @Test
    public void songPlayedPausedSeekedVolumeAndNextOnTheTv() throws Exception {
        openMusicWithTv();
        File evening = new File(camera, "Evening.wav");
        SeekBar bar = view(R.id.i8);
        String sent = Host.printed(() -> {
            tap(R.id.hw, 1);
            view(R.id.i3).performClick();
            SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
            seek.onStartTrackingTouch(bar);
            seek.onProgressChanged(bar, 1500, true);
            seek.onStopTrackingTouch(bar);
            view(R.id.ib).performClick();
            view(R.id.i4).performClick();
            Host.idle();
        });
        assertTrue(view(R.id.hz).isShown());
        assertTrue(sent, sent.contains("TV 127.0.0.1 <- media 3001 type=1 pos=0 <unknown> Evening " + evening));
        assertTrue(sent, sent.contains("media 3002 type=1 pos=0 <unknown> Evening " + evening));
        // Seeking while paused sends the position and plays on from it.
        assertTrue(sent, sent.contains("media 3004 type=1 pos=1500 <unknown> Evening " + evening));
        assertTrue(sent, sent.contains("media 3001 type=1 pos=1500 <unknown> Evening " + evening));
        assertTrue(sent, sent.contains("media 3005 type=0 pos=0 null null VOLUP"));
        assertTrue(sent, sent.contains("media 3001 type=1 pos=0 <unknown> Morning " + new File(camera, "Morning.wav")));
    }

    @Test
    public void timesShowAsMinutesAndSecondsAndTheLastTwoSecondsPlayTheNextSong() throws Exception {
        openMusicWithTv();
        // The length the media store read from the file: 3 s.
        assertEquals("/00:03", text(R.id.i_));
        tap(R.id.hw, 1);
        // The TV stand-in plays 60 s and reports its position each second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", text(R.id.i9));
        assertEquals("/01:00", text(R.id.i_));
        String sent = Host.printed(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58)));
        assertTrue(sent, sent.contains("media 3001 type=1 pos=0 <unknown> Morning"));
    }

    @Test
    public void withNoTvSelectedNothingIsCastAndAnEmptyStoreShowsTheEmptyViews() throws Exception {
        put("stubs/data/server/img/icon.png", "icon.png", 1000000000000L);
        host.open(33292311, null);
        assertTrue(Host.await(() -> view(R.id.fw).getVisibility() == View.VISIBLE));
        tap(R.id.fw, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        String sent = Host.printed(() -> tap(R.id.fx, 0));
        assertTrue(PiInstance.getCurrentPage() instanceof PhotoProjectionPage);
        assertEquals("请安装或打开电视端腾讯电视管家", ShadowToast.getTextOfLatestToast());
        assertFalse(sent, sent.contains("media"));

        new File(camera, "icon.png").delete();
        host.open(33292311, null);
        assertTrue(Host.await(() -> view(R.id.dc).getVisibility() == View.VISIBLE));
        host.open(33292320, null);
        assertTrue(Host.await(() -> view(R.id.hw).getVisibility() == View.GONE && view(R.id.b).getVisibility() == View.GONE));
        assertFalse(view(R.id.i3).isEnabled());
        assertEquals("/00:00", text(R.id.i_));
    }
}
