package com.belvatro.security.plugin.ctdpad;

import android.content.ContentProvider;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.security.plugin.ctdpad.fg.page.MusicCastPage;
import com.belvatro.security.plugin.ctdpad.fg.page.PhotoCastPage;
import com.belvatro.security.plugin.ctdpad.fg.page.PhotoProjectionPage;
import com.belvatro.security.plugin.ctdpad.fg.page.PhotoViewerPage;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import mars.tvcontroler.Native.ITVProjectionCallback;
import mars.tvcontroler.Native.TVProjectionFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uilib.frame.BasePage;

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
        // The folder name is what the photo page later reports as the folder's save path.
        camera = new File(Environment.getExternalStorageDirectory(), "Camera");
        camera.mkdirs();
    }

    void put(String from, String name, long modified) throws Exception {
        File f = new File(camera, name);
        Files.copy(new File(from).toPath(), f.toPath());
        // The time sets the order: icon.png (1100000000000) is newer than banner.png
        // (1000000000000), and the photo test expects it at position 0.
        f.setLastModified(modified);
    }

    void selectTv() {
        Bundle in = new Bundle();
        in.putInt("todo", 33292290);
        in.putString("deviceIp", "127.0.0.1");
        // Hands the request straight to bg with a fresh result Bundle that is never read
        // afterwards.
        host.bg.handleRequest(in, new Bundle());
    }

    <T extends View> T view(int id) {
        // Unchecked generic: a wrong T fails with ClassCastException where the result is used.
        return host.activity.findViewById(id);
    }

    void tap(int listId, int position) {
        AdapterView<?> list = view(listId);
        // Position and id are both set to the position; idle then runs what the click posted.
        list.performItemClick(null, position, position);
        Host.idle();
    }

    void openMusicWithTv() throws Exception {
        put("stubs/data/music/Morning.wav", "Morning.wav", 1000000000000L);
        put("stubs/data/music/Evening.wav", "Evening.wav", 1000000000000L);
        selectTv();
        host.open(33292320, null);
        // Two songs must give three rows in this list; the wait fails after about 5 s otherwise.
        assertTrue(Host.await(() -> ((AdapterView<?>) view(R.id.hw)).getCount() == 3));
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    static int count(String printed, String what) {
        // split with limit -1 keeps trailing empty pieces, so each match adds exactly one piece.
        // For example, "a x a" split on "a" gives three pieces, count 2. Note that what is treated
        // as a regex.
        return printed.split(what, -1).length - 1;
    }

    /** The page's callback, as the TV SDK calls it. */
    static ITVProjectionCallback tvCallback(Object page) throws Exception {
        // getDeclaredField looks only at the page's own class, so the field must be declared there
        // and not in a superclass.
        Field f = page.getClass().getDeclaredField("projectionCallback");
        f.setAccessible(true);
        return (ITVProjectionCallback) f.get(page);
    }

    /** A report from the TV; total -1 leaves the TOTAL field out. */
    static Bundle report(int cmd, int type, int pos, int total, String path) {
        Bundle b = new Bundle();
        b.putInt("CMD", cmd);
        b.putInt("TYPE", type);
        b.putInt("CURPOS", pos);
        // With total -1 the key is absent altogether; the song-end test uses this for a report
        // without a length.
        if (total != -1) b.putInt("TOTAL", total);
        b.putString("FILEPATH", path);
        return b;
    }

    @Test
    public void photosListedByFolderOneCastAndPagingCastsTheNext() throws Exception {
        put("stubs/data/server/img/banner.png", "banner.png", 1000000000000L);
        put("stubs/data/server/img/icon.png", "icon.png", 1100000000000L);
        selectTv();
        host.open(33292311, null);
        assertTrue(Host.await(() -> view(R.id.fw).getVisibility() == View.VISIBLE));
        // folderItems is static on PhotoCastPage and filled by the scan; its first item is the
        // Camera folder holding both photos.
        assertEquals("Camera", PhotoCastPage.folderItems.get(0).getSavePath());
        assertEquals(2, PhotoCastPage.folderItems.get(0).getProgress());
        tap(R.id.fw, 0);
        assertTrue(PiInstance.getCurrentPage() instanceof PhotoProjectionPage);
        assertEquals(2, ((AdapterView<?>) view(R.id.fx)).getCount());
        // The tap runs inside printed so the TV server's line for the cast is captured.
        String cast = Host.printed(() -> tap(R.id.fx, 0));
        assertTrue(PiInstance.getCurrentPage() instanceof PhotoViewerPage);
        assertTrue(cast, cast.contains("TV 127.0.0.1 <- media 3001 type=2 pos=0 null null " + new File(camera, "icon.png")));
        // Tapping position 1 in the viewer casts banner.png, the second photo, and the counter
        // then reads 2/2.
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
            // Row 1 is Evening; the later next click moves on to Morning.
            tap(R.id.hw, 1);
            view(R.id.i3).performClick();
            // The listener is taken from the shadow and driven by hand in the order a touch gives:
            // start, move to 1500 as from the user, stop.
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
        // 1 s plus 58 s reaches 59 s of the 60, inside the last two seconds, so the next song is
        // sent.
        String sent = Host.printed(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58)));
        assertTrue(sent, sent.contains("media 3001 type=1 pos=0 <unknown> Morning"));
    }

    @Test
    public void withNoTvSelectedNothingIsCastAndAnEmptyStoreShowsTheEmptyViews() throws Exception {
        put("stubs/data/server/img/icon.png", "icon.png", 1000000000000L);
        host.open(33292311, null);
        assertTrue(Host.await(() -> view(R.id.fw).getVisibility() == View.VISIBLE));
        tap(R.id.fw, 0);
        // Ten seconds of looper time pass first, so any wait for a TV answer is over before the
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        String sent = Host.printed(() -> tap(R.id.fx, 0));
        assertTrue(PiInstance.getCurrentPage() instanceof PhotoProjectionPage);
        // With no TV selected, the tap shows this exact toast and the page stays on the grid.
        assertEquals("请安装或打开电视端腾讯电视管家", ShadowToast.getTextOfLatestToast());
        assertFalse(sent, sent.contains("media"));

        // With the only photo deleted, reopening the photo page finds nothing. The music page then
        // shows neither list, keeps its play control disabled and shows a zero length.
        new File(camera, "icon.png").delete();
        host.open(33292311, null);
        assertTrue(Host.await(() -> view(R.id.dc).getVisibility() == View.VISIBLE));
        host.open(33292320, null);
        assertTrue(Host.await(() -> view(R.id.hw).getVisibility() == View.GONE && view(R.id.b).getVisibility() == View.GONE));
        assertFalse(view(R.id.i3).isEnabled());
        assertEquals("/00:00", text(R.id.i_));
    }

    @Test
    public void photoQueriesWithNoTvAnswerStayOneEveryTenSecondsAndStopWhenTheGridCloses() throws Exception {
        // The projection is shared across tests, so releasing it first drops queries that earlier
        // tests left.
        TVProjectionFactory.getTVProjection(host.activity, null).release(); // none left from other tests
        put("stubs/data/server/img/icon.png", "icon.png", 1000000000000L);
        host.open(33292311, null);
        assertTrue(Host.await(() -> view(R.id.fw).getVisibility() == View.VISIBLE));
        tap(R.id.fw, 0);
        // No TV: the timeout queries after 10 s and the TV's "no" comes after it
        VideoCastJobsTest.later(100);
        String queries = Host.printed(() -> VideoCastJobsTest.later(20));
        // At most two queries may appear in this window: the one from the timeout and the one
        // after the TV's refusal.
        assertTrue(queries, count(queries, "canPlayRemoteMedia") <= 2);
        PiInstance.getCurrentPage().onDestroy(); // the user leaves the grid
        String after = Host.printed(() -> {
            // a "no" to a query still under way arrives after the page closed
            TVProjectionFactory.getTVProjection(host.activity, null).canPlayRemoteMedia("127.0.0.9");
            VideoCastJobsTest.later(30);
        });
        assertEquals(after, 1, count(after, "canPlayRemoteMedia"));
    }

    @Test
    public void leavingThePhotoFoldersWhileTheGalleryIsScannedEndsTheScan() throws Exception {
        put("stubs/data/server/img/icon.png", "icon.png", 1000000000000L);
        ContentProvider store = host.activity.getContentResolver().acquireContentProviderClient("media").getLocalContentProvider();
        final View empty;
        // While this thread holds the provider's monitor, store calls that lock it wait, so the
        // page closes in the middle of its scan. After the lock is released, the scan must still
        // end with the empty view.
        synchronized (store) { // the media store is still reading a large gallery
            BasePage page = host.open(33292311, null);
            empty = view(R.id.dc);
            page.onDestroy();
        }
        assertTrue(Host.await(() -> empty.getVisibility() == View.VISIBLE));
    }

    @Test
    public void photoViewerRecreatedWithoutTheFolderListShowsAndCasts() throws Exception {
        put("stubs/data/server/img/banner.png", "banner.png", 1000000000000L);
        selectTv();
        // the process was killed: the grid page's folder list is gone when the viewer comes back
        PhotoCastPage.folderItems = null;
        PhotoCastPage.folderImages = null;
        Bundle extras = new Bundle();
        ArrayList<String> pics = new ArrayList<String>();
        pics.add(new File(camera, "banner.png").getPath());
        extras.putStringArrayList("picList", pics);
        // Opening the viewer sends the cast at once, so the open runs inside printed.
        String sent = Host.printed(() -> host.open(33292307, extras));
        assertTrue(sent, sent.contains("media 3001 type=2 pos=0 null null " + pics.get(0)));
        assertEquals("1/1", text(R.id.g0));
    }

    @Test
    public void aFailedPhotoCastReportedOnTheTvSdkThreadShowsItsToast() throws Exception {
        put("stubs/data/server/img/icon.png", "icon.png", 1000000000000L);
        selectTv();
        host.open(33292311, null);
        assertTrue(Host.await(() -> view(R.id.fw).getVisibility() == View.VISIBLE));
        tap(R.id.fw, 0);
        tap(R.id.fx, 0);
        final ITVProjectionCallback tv = tvCallback(PiInstance.getCurrentPage());
        // The report arrives on a thread other than the main one, which is joined. idle then runs
        // whatever the page posted, so the toast exists when it is checked.
        Thread sdk = new Thread(() -> tv.remoteMediaCmdResult(report(3666, -1, 0, 0, null)));
        sdk.start();
        sdk.join();
        Host.idle();
        assertEquals("投屏失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lateReportsOfASongsEndAdvanceOnceAndReportsWithoutLengthNever() throws Exception {
        openMusicWithTv();
        tap(R.id.hw, 1);
        final String evening = new File(camera, "Evening.wav").getPath();
        final String morning = new File(camera, "Morning.wav").getPath();
        final ITVProjectionCallback tv = tvCallback(PiInstance.getCurrentPage());
        String sent = Host.printed(() -> {
            // Both reports fall within the last two seconds of 60000 ms, yet only one move to
            // Morning may be sent.
            tv.remoteMediaCmdResult(report(3021, 1, 58500, 60000, evening));
            tv.remoteMediaCmdResult(report(3021, 1, 59500, 60000, evening));
            Host.idle();
            // A Morning report with no TOTAL must not advance again.
            tv.remoteMediaCmdResult(report(3021, 1, 5000, -1, morning));
            Host.idle();
        });
        assertEquals(sent, 1, count(sent, "media 3001 type=1 pos=0 <unknown> Morning"));
        assertFalse(sent, sent.contains("<unknown> Evening"));
    }

    @Test
    public void songsFoundOnlyByTheSecondPassShowEvenWithoutALength() throws Exception {
        selectTv();
        host.open(33292320, null);
        assertTrue(Host.await(() -> view(R.id.hw).getVisibility() == View.GONE && view(R.id.b).getVisibility() == View.GONE));
        put("stubs/data/music/Morning.wav", "Morning.wav", 1000000000000L);
        // Three bytes give the media store no length to read.
        Files.write(new File(camera, "Broken.wav").toPath(), new byte[] {1, 2, 3}); // no length can be read
        // the second pass, as the media scan ends
        ((MusicCastPage) PiInstance.getCurrentPage()).scanLocalMusic(host.activity);
        Host.idle();
        assertEquals(View.VISIBLE, view(R.id.hw).getVisibility());
        assertEquals(3, ((AdapterView<?>) view(R.id.hw)).getCount());
        assertTrue(view(R.id.i3).isEnabled());
    }
}
