package com.belvatro.security.plugin.ctdpad;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.network.RequestServerStandIn;
import com.netty.client.connector.ClientManager;
import com.netty.tvstandin.TvStandInServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.BindException;
import java.nio.file.Files;

import mars.tvcontroler.Native.TVControler;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import uilib.components.list.QListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8, 10, 12, 13, 18: the TV's and the request server's apps, from the pages as the host opens them. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static PrintStream stdout;
    Host host;

    @BeforeClass
    public static void servers() throws Exception {
        stdout = System.out;
        Host.startServers();
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                OUT.write(b);
                stdout.write(b);
            }
        }, true));
    }

    @AfterClass
    public static void stop() throws Exception {
        System.setOut(stdout);
        Host.stopServers();
    }

    @Before
    public void setUp() {
        OUT.reset();
        RequestServerStandIn.RECEIVED.clear();
        host = new Host();
    }

    @After
    public void tearDown() {
        ClientManager.getInstance().stop(); // the next test starts with no TV
        ClientManager.getInstance().start(host.activity);
    }

    /** Restarts the TV stand-in on another data folder (the closed port may take a moment to free). */
    static void tv(File data) throws Exception {
        TvStandInServer.stop();
        for (int i = 0; ; i++) {
            try {
                TvStandInServer.start(Integer.getInteger("ctdpad.tv.port", 9988), data);
                return;
            } catch (BindException e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    static boolean printed(final String s) throws Exception {
        return Host.await(() -> OUT.toString("UTF-8").contains(s));
    }

    /** Picks the first TV on the TV remote page, as a page's "connect" link leads there. */
    void connect() throws Exception {
        host.open(33292293, null);
        ((ListView) host.activity.findViewById(R.id.x)).performItemClick(null, 0, 0);
        assertTrue(Host.await(() -> ClientManager.getInstance().getConnectionState() == ClientManager.STATE_CONNECTED));
        Host.idle();
        shadowOf(host.activity).resetIsFinishing(); // the TV remote page closed itself on connecting
    }

    View view(int id) {
        return host.activity.findViewById(id);
    }

    static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(String.valueOf(((TextView) v).getText())))) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type, text);
            if (t != null) return t;
        }
        return null;
    }

    void click(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : host.activity.getWindow().getDecorView();
        find(root, TextView.class, text).performClick();
        Host.idle();
    }

    static String rowText(AdapterView<?> list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    static String page() {
        return PiInstance.getCurrentPage().getClass().getSimpleName();
    }

    @Test
    public void appListShowsTvAppsAndTapOpensOnTv() throws Exception {
        host.open(33292309, null);
        view(R.id.e).performClick(); // "not connected, tap to connect"
        Host.idle();
        ((ListView) view(R.id.x)).performItemClick(null, 0, 0);
        assertTrue(Host.await(() -> "AppListPage".equals(page()) && ((AdapterView<?>) view(R.id.a)).getCount() == 4));
        ((AdapterView<?>) view(R.id.a)).performItemClick(null, 0, 0);
        assertTrue(printed("TV stand-in: open app com.example.tv.player"));
    }

    @Test
    public void appListWithATvOfNoNameShowsTheDefaultNameInTheBar() throws Exception {
        System.setProperty("ctdpad.tvs", "127.0.0.1=");
        try {
            TVControler.getTVControler().searchTV(); // the TV found has no name
            host.open(33292309, null);
            view(R.id.e).performClick();
            Host.idle();
            ((ListView) view(R.id.x)).performItemClick(null, 0, 0);
            assertTrue(Host.await(() -> "AppListPage".equals(page()) && ClientManager.getInstance().getConnectionState() == 0));
            Host.idle();
            TextView name = null;
            for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
                if (w.findViewById(R.id.az) != null) name = (TextView) w.findViewById(R.id.az); // the floating bar
            }
            assertEquals("已连接: 我的设备", name.getText().toString());
        } finally {
            System.clearProperty("ctdpad.tvs");
        }
    }

    @Test
    public void tvPageShowsBannersTvAppsNewestFirstAndOnlineVideos() throws Exception {
        host.activity.getSharedPreferences("deviceIp", 0).edit().putString("device", "127.0.0.1").commit();
        host.open(33292289, null);
        final AdapterView<?> grid = (AdapterView<?>) view(R.id.f4);
        assertTrue(Host.await(() -> grid.getCount() == 4 && grid.getChildCount() == 4));
        assertEquals("Stand-in Karaoke", rowText(grid, 0, R.id.o));
        assertEquals("Stand-in Files", rowText(grid, 3, R.id.o));
        assertTrue(RequestServerStandIn.RECEIVED.contains("{\"id\":\"2008\",\"request\":{}}"));
        click("视频");
        final AdapterView<?> videos = (AdapterView<?>) view(R.id.gl);
        assertTrue(Host.await(() -> videos.getCount() == 4));
        // the first banner of 2008 opens the detail of an app the TV has
        ((AdapterView<?>) view(R.id.et)).performItemClick(null, 0, 0);
        assertTrue(Host.await(() -> "AppDetailPage2".equals(page()) && "在电视打开".contentEquals(((TextView) view(R.id.c8)).getText())));
    }

    @Test
    public void recommendPagesStoreAppsEndsOnEmptyPageAndInstallWithoutTvAsksForOne() throws Exception {
        host.open(33292306, null);
        final QListView list = find(host.activity.getWindow().getDecorView(), QListView.class, null);
        // at the bottom the next page is asked for, as_start the last ASId + 1; an empty page ends (loading footer gone)
        for (final int count : new int[] {5 + 2, 7 + 2, 7 + 1}) {
            assertTrue(Host.await(() -> list.getAdapter().getCount() == count));
            list.setSelection(count - 1);
        }
        String sent = RequestServerStandIn.RECEIVED.toString();
        assertTrue(sent, sent.indexOf("\"as_start\":\"0\"") < sent.indexOf("\"as_start\":\"5\"")
                && sent.indexOf("\"as_start\":\"5\"") < sent.indexOf("\"as_start\":\"7\""));
        assertEquals("安装到电视", rowText(list, 1, R.id.k)); // no TV: nothing marked installed
        list.getChildAt(0).findViewById(R.id.k).performClick();
        Host.idle();
        assertEquals("TvRemotePage", page());
    }

    @Test
    public void recommendMarksTvAppsInstallsOneAndDetailPagesFollowTheTv() throws Exception {
        connect();
        host.open(33292306, null);
        final QListView list = find(host.activity.getWindow().getDecorView(), QListView.class, null);
        assertTrue(Host.await(() -> list.getChildCount() > 2 && "在电视打开".equals(rowText(list, 1, R.id.k))));
        assertEquals("安装到电视", rowText(list, 0, R.id.k));
        list.getChildAt(0).findViewById(R.id.k).performClick();
        assertTrue(printed("TV stand-in: install Chess Club from http://127.0.0.1:"));
        list.getChildAt(1).performClick(); // the row opens AppDetailPage with the app and its status
        Host.idle();
        assertEquals("在电视打开", ((TextView) view(R.id.c8)).getText().toString());
        view(R.id.c8).performClick();
        assertTrue(printed("TV stand-in: open app com.example.tv.weather"));

        Bundle extras = new Bundle();
        extras.putString("tv_app_pkg_name", "com.example.tvfitness"); // as a TvPage banner gives it
        host.open(33292310, extras);
        assertTrue(Host.await(() -> "安装到电视(22.0M)".contentEquals(((TextView) view(R.id.c8)).getText())));
        view(R.id.c8).performClick();
        assertTrue(printed("TV stand-in: install Daily Fitness from http://127.0.0.1:"));
    }

    @Test
    public void appManagerUninstallsTvAppAndUpdatesNewerOne() throws Exception {
        connect();
        host.open(33292304, null);
        click("应用卸载");
        final ListView apps = (ListView) view(R.id.c_);
        assertTrue(Host.await(() -> apps.getCount() == 3)); // the system app is left out
        assertEquals("Stand-in Weather", rowText(apps, 1, R.id.g));
        apps.getChildAt(1).findViewById(R.id.k).performClick();
        click("卸载");
        assertTrue(printed("TV stand-in: uninstall com.example.tv.weather"));
        assertTrue(Host.await(() -> apps.getCount() == 2));
        ShadowDialog.getLatestDialog().dismiss();

        click("应用更新");
        final ListView updates = (ListView) view(R.id.e7);
        assertTrue(Host.await(() -> updates.getCount() == 2 && updates.getChildCount() == 2));
        assertTrue(RequestServerStandIn.RECEIVED.toString().contains("{\"as_pname\":\"com.example.tv.karaoke\",\"as_vcode\":\"7\"}"));
        assertEquals("Home Player", rowText(updates, 0, R.id.g));
        updates.getChildAt(0).findViewById(R.id.k).performClick();
        assertTrue(printed("TV stand-in: download Home Player from http://127.0.0.1:"));
        tv(new File("stubs/data/tv")); // the TV has its apps again
    }

    @Test
    public void appManagerWithNothingToUpdateOrUninstallShowsEmpty() throws Exception {
        File tv = Files.createTempDirectory("tv").toFile();
        Files.write(new File(tv, "apps.json").toPath(), ("[{\"packageName\":\"com.example.tv.files\",\"appName\":\"Files\","
                + "\"versionCode\":100,\"isSystemApp\":true,\"signature\":\"\",\"firstInstallTime\":1}]").getBytes("UTF-8"));
        tv(tv);
        try {
            connect();
            host.open(33292304, null);
            assertTrue(Host.await(() -> view(R.id.e6).isShown()));
            assertEquals(0, ((ListView) view(R.id.c_)).getCount());
        } finally {
            tv(new File("stubs/data/tv"));
        }
    }
}
