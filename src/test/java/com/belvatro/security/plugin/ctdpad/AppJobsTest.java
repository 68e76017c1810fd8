package com.belvatro.security.plugin.ctdpad;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.network.RequestServerStandIn;
import com.belvatro.security.plugin.ctdpad.feature.model.StoreAppItem;
import com.netty.client.connector.ClientManager;
import com.netty.client.listener.MessageListener;
import com.netty.client.msg.AppInfo;
import com.netty.client.msg.AppInfoList;
import com.netty.client.msg.ClientMessage;
import com.netty.client.msg.UpdateInfo;
import com.netty.tvstandin.TvStandInServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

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
    /**
     * This holds everything printed during the current test. It is static because the tee that
     * fills it is installed only once per class.
     */
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    /**
     * The real stream is kept so the tee can still echo to it and stop() can restore it.
     */
    static PrintStream stdout;
    Host host;

    @BeforeClass
    public static void servers() throws Exception {
        // The stream is saved before it is replaced, so the tee writes to the original and not
        // back into itself.
        stdout = System.out;
        Host.startServers();
        // Every byte goes to both OUT and the real console. Autoflush is on so printed lines show
        // up without delay.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                OUT.write(b);
                stdout.write(b);
            }
        }, true));
    }

    @AfterClass
    public static void stop() throws Exception {
        // The real stream is restored before the servers stop, so their shutdown output is not
        // captured.
        System.setOut(stdout);
        Host.stopServers();
    }

    @Before
    public void setUp() {
        // Clearing here means printed() and the RECEIVED checks only see what the current test
        // caused.
        OUT.reset();
        RequestServerStandIn.RECEIVED.clear();
        host = new Host();
    }

    @After
    public void tearDown() {
        ClientManager.getInstance().stop(); // the next test starts with no TV
        // Starting again at once leaves the manager running but unconnected for the next test's
        // pages.
        ClientManager.getInstance().start(host.activity);
    }

    /** Restarts the TV stand-in on another data folder (the closed port may take a moment to free). */
    static void tv(File data) throws Exception {
        // The loop makes up to 51 attempts 100 ms apart, about five seconds in all, and then
        // rethrows the last BindException.
        TvStandInServer.stop();
        for (int i = 0; ; i++) {
            try {
                // The port comes from the ctdpad.tv.port property and defaults to 9988.
                TvStandInServer.start(Integer.getInteger("ctdpad.tv.port", 9988), data);
                return;
            } catch (BindException e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Restarts the request server on another data folder (an empty one answers every request with an error). */
    static void server(File data) throws Exception {
        RequestServerStandIn.stop();
        for (int i = 0; ; i++) {
            try {
                // Only the port of the configured URL is used; the default URL gives 18080.
                RequestServerStandIn.start(URI.create(System.getProperty("ctdpad.server.url", "http://127.0.0.1:18080/")).getPort(), data);
                return;
            } catch (BindException e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** The listeners the TV connection delivers its messages to. */
    static List<?> listeners() throws Exception {
        // Reflection returns the manager's own list, not a copy, so clearing it in a test removes
        // those listeners from the connection.
        Field f = ClientManager.class.getDeclaredField("messageListeners");
        f.setAccessible(true);
        return (List<?>) f.get(ClientManager.getInstance());
    }

    /** A message from the TV, delivered on the main thread as the connection delivers it. */
    static void tvSends(ClientMessage m) throws Exception {
        // Every registered listener gets the same message in list order. Host.idle then runs
        // whatever the listeners posted.
        for (Object l : listeners()) ((MessageListener) l).onMessage(m);
        Host.idle();
    }

    /** The page on top finishes its Activity; the host shows the page below. */
    void back() {
        host.activity.finish();
        new Handler(Looper.getMainLooper()).post(() -> { }); // the host closes the page when the looper goes idle
        Host.idle();
    }

    /**
     * Returns true once the text has appeared anywhere in this test's output, and false if
     * Host.await gives up first.
     */
    static boolean printed(final String s) throws Exception {
        return Host.await(() -> OUT.toString("UTF-8").contains(s));
    }

    /** Picks the first TV on the TV remote page, as a page's "connect" link leads there. */
    void connect() throws Exception {
        // This opens the TV remote page. Tapping row 0 of its list picks the first TV found.
        host.open(33292293, null);
        ((ListView) host.activity.findViewById(R.id.x)).performItemClick(null, 0, 0);
        // The wait is on the real connection state, not on the page, because the connection is
        // made asynchronously.
        assertTrue(Host.await(() -> ClientManager.getInstance().getConnectionState() == ClientManager.STATE_CONNECTED));
        Host.idle();
        shadowOf(host.activity).resetIsFinishing(); // the TV remote page closed itself on connecting
    }

    View view(int id) {
        return host.activity.findViewById(id);
    }

    /**
     * Searches depth-first and returns the first view in pre-order that has the type and, when
     * text is given, equal text. Matching on text casts to TextView, so text may only be given
     * with TextView types. Returns null when nothing matches.
     */
    static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(String.valueOf(((TextView) v).getText())))) {
            return type.cast(v);
        }
        // The loop body runs only for ViewGroups, so a non-matching leaf returns null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type, text);
            if (t != null) return t;
        }
        return null;
    }

    void click(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that is still showing takes the click. Otherwise the activity's window does. If
        // the text is missing, find returns null and the test ends with a NullPointerException.
        View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : host.activity.getWindow().getDecorView();
        find(root, TextView.class, text).performClick();
        Host.idle();
    }

    static String rowText(AdapterView<?> list, int row, int id) {
        // Row is a position among the laid-out children, not an adapter position, so that row must
        // be on screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    static String page() {
        // Pages are told apart by class simple name, for example "AppListPage".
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
        // The property gives the TV search one address with no name after the equals sign. It is
        // cleared in finally so later searches find the usual TVs.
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
            // The floating bar lives in its own window, not the activity's, so every window's root
            // is searched. The last match wins.
            for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
                if (w.findViewById(R.id.az) != null) name = (TextView) w.findViewById(R.id.az); // the floating bar
            }
            // A TV with no name is shown under the default device name.
            assertEquals("已连接: 我的设备", name.getText().toString());
        } finally {
            System.clearProperty("ctdpad.tvs");
        }
    }

    @Test
    public void appListThatArrivesWhileCoveredShowsOnReturn() throws Exception {
        host.open(33292309, null); // loading, no TV yet
        host.open(33292293, null); // the TV remote page over it
        // The list is built and delivered while the app list page is covered, so that page must
        // keep it until it is on top again.
        AppInfoList apps = new AppInfoList();
        apps.addApp("com.example.tv.player", "Stand-in Player", 1, "1.0", false, "", 1, 1);
        apps.addApp("com.example.tv.weather", "Stand-in Weather", 1, "1.0", false, "", 1, 2);
        tvSends(apps);
        // Coming back, the app list page must show the list that arrived while it was covered.
        back();
        assertEquals("AppListPage", page());
        assertEquals(View.GONE, view(R.id.b).getVisibility()); // loading ended
        assertEquals(View.VISIBLE, view(R.id.a).getVisibility());
        // Exactly the two apps sent above appear.
        assertEquals(2, ((AdapterView<?>) view(R.id.a)).getCount());
    }

    @Test
    public void tvPageShowsBannersTvAppsNewestFirstAndOnlineVideos() throws Exception {
        // The device address is stored before the page opens, because the page reads it on start.
        host.activity.getSharedPreferences("deviceIp", 0).edit().putString("device", "127.0.0.1").commit();
        host.open(33292289, null);
        final AdapterView<?> grid = (AdapterView<?>) view(R.id.f4);
        // Both the item count and the laid-out children must reach four, so that rowText can read
        // rows 0 and 3.
        assertTrue(Host.await(() -> grid.getCount() == 4 && grid.getChildCount() == 4));
        assertEquals("Stand-in Karaoke", rowText(grid, 0, R.id.o));
        assertEquals("Stand-in Files", rowText(grid, 3, R.id.o));
        // The page must have asked the request server for list 2008, the one its banners come
        // from.
        assertTrue(RequestServerStandIn.RECEIVED.contains("{\"id\":\"2008\",\"request\":{}}"));
        // This switches to the tab with this text, which fills the videos grid.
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
        // The page has one QListView. A null text makes find match on type alone.
        final QListView list = find(host.activity.getWindow().getDecorView(), QListView.class, null);
        // at the bottom the next page is asked for, as_start the last ASId + 1; an empty page ends (loading footer gone)
        for (final int count : new int[] {5 + 2, 7 + 2, 7 + 1}) {
            // Each count is the adapter's rows. The first page of 5 apps plus two extra rows gives
            // 7. The next page of 2 apps gives 9. The empty third page drops the footer, giving 8.
            assertTrue(Host.await(() -> list.getAdapter().getCount() == count));
            // Selecting the last row reaches the bottom, which makes the page ask for the next
            // one.
            list.setSelection(count - 1);
        }
        String sent = RequestServerStandIn.RECEIVED.toString();
        // The as_start values must have gone out in order 0, 5, 7. The full request log is the
        // failure message.
        assertTrue(sent, sent.indexOf("\"as_start\":\"0\"") < sent.indexOf("\"as_start\":\"5\"")
                && sent.indexOf("\"as_start\":\"5\"") < sent.indexOf("\"as_start\":\"7\""));
        assertEquals("安装到电视", rowText(list, 1, R.id.k)); // no TV: nothing marked installed
        // Installing with no TV sends the user to pick one.
        list.getChildAt(0).findViewById(R.id.k).performClick();
        Host.idle();
        assertEquals("TvRemotePage", page());
    }

    @Test
    public void recommendNextPageThatFailedLoadsFromTheFooter() throws Exception {
        host.open(33292306, null);
        final QListView list = find(host.activity.getWindow().getDecorView(), QListView.class, null);
        assertTrue(Host.await(() -> list.getAdapter().getCount() == 5 + 2));
        // An empty data folder makes the next page request fail.
        server(Files.createTempDirectory("server").toFile());
        try {
            // Row 6 is the last of 7 rows, so this asks for the second page, and that request
            // fails.
            list.setSelection(6);
            assertTrue(Host.await(() -> list.findViewById(R.id.pluginctdpad_loading_fail) != null
                    && list.findViewById(R.id.pluginctdpad_loading_fail).getVisibility() == View.VISIBLE));
        } finally {
            // The stub data is restored before the retry, so the retried request can succeed.
            server(new File("stubs/data/server"));
        }
        // Tapping the failure footer retries the same page.
        list.findViewById(R.id.pluginctdpad_loading_fail).performClick();
        assertTrue(Host.await(() -> list.getAdapter().getCount() == 7 + 2));
        // The retry asks again from as_start 5, not from the start.
        assertTrue(RequestServerStandIn.RECEIVED.toString().contains("\"as_start\":\"5\""));
    }

    @Test
    public void recommendAndDetailStartOverWithANewTvSession() throws Exception {
        connect();
        host.open(33292306, null);
        final QListView list = find(host.activity.getWindow().getDecorView(), QListView.class, null);
        // With a TV connected, row 0's button offers an install because the TV lacks that app.
        assertTrue(Host.await(() -> list.getChildCount() > 2 && "安装到电视".equals(rowText(list, 0, R.id.k))));
        list.getChildAt(0).performClick(); // AppDetailPage of Chess Club
        Host.idle();
        view(R.id.c8).performClick(); // the install goes out and the download page covers the detail
        assertTrue(printed("TV stand-in: install Chess Club"));
        final ClientManager cm = ClientManager.getInstance(); // the TV is picked again meanwhile
        // Stopping, starting and connecting again gives a new session while the detail page is
        // covered.
        cm.stop();
        cm.start(host.activity);
        cm.connect("127.0.0.1");
        assertTrue(Host.await(() -> cm.getConnectionState() == ClientManager.STATE_CONNECTED));
        // Closing the download page brings the detail page back under the new session.
        back();
        assertEquals("AppDetailPage", page());
        // The detail button is back to offering the install, now with the size.
        assertEquals("安装到电视(5.2M)", ((TextView) view(R.id.c8)).getText().toString());
        // The reset ensures printed() matches only the second install.
        OUT.reset();
        view(R.id.c8).performClick();
        assertTrue(printed("TV stand-in: install Chess Club"));
        while (!"AppRecommendPage".equals(page())) back();
        // the new session's list is shown again
        assertTrue(Host.await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 2));
    }

    @Test
    public void recommendMarksTvAppsInstallsOneAndDetailPagesFollowTheTv() throws Exception {
        connect();
        host.open(33292306, null);
        final QListView list = find(host.activity.getWindow().getDecorView(), QListView.class, null);
        // Row 1 is an app the TV already has, so it offers opening instead of installing.
        assertTrue(Host.await(() -> list.getChildCount() > 2 && "在电视打开".equals(rowText(list, 1, R.id.k))));
        assertEquals("安装到电视", rowText(list, 0, R.id.k));
        list.getChildAt(0).findViewById(R.id.k).performClick();
        // The install message includes a download URL on the local request server.
        assertTrue(printed("TV stand-in: install Chess Club from http://127.0.0.1:"));
        list.getChildAt(1).performClick(); // the row opens AppDetailPage with the app and its status
        Host.idle();
        assertEquals("在电视打开", ((TextView) view(R.id.c8)).getText().toString());
        view(R.id.c8).performClick();
        assertTrue(printed("TV stand-in: open app com.example.tv.weather"));

        Bundle extras = new Bundle();
        extras.putString("tv_app_pkg_name", "com.example.tvfitness"); // as a TvPage banner gives it
        // This opens the second detail page with the package passed in the extras.
        host.open(33292310, extras);
        // The button shows the size once the store's info for the package has arrived.
        assertTrue(Host.await(() -> "安装到电视(22.0M)".contentEquals(((TextView) view(R.id.c8)).getText())));
        view(R.id.c8).performClick();
        assertTrue(printed("TV stand-in: install Daily Fitness from http://127.0.0.1:"));
    }

    @Test
    public void appDetail2TakesTvMessagesBeforeItsInfo() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("tv_app_pkg_name", "com.example.unlisted"); // the store has no info for it
        listeners().clear(); // the pages earlier tests left open
        // This page registers a listener of its own, and tvSends reaches it.
        host.open(33292310, extras);
        AppInfoList apps = new AppInfoList();
        apps.addApp("com.example.unlisted", "Unlisted", 1, "1.0", false, "", 1, 1);
        tvSends(apps);
        tvSends(new AppInfo("com.example.unlisted", "Unlisted", 1, "1.0", false, "", 1, 1));
        // These are three kinds of TV message: a list, one app and an update. None of them may end
        // loading while the page lacks its store info.
        tvSends(new UpdateInfo(1004, "http://127.0.0.1/unlisted.apk"));
        assertEquals("AppDetailPage2", page());
        assertEquals(View.VISIBLE, view(R.id.b).getVisibility()); // still loading
    }

    @Test
    public void appPagesLetGoOfTheTvWhenClosed() throws Exception {
        host.open(33292309, null);
        // The count is taken with the app list page already open, so only pages opened after it
        // should add listeners.
        int before = listeners().size();
        host.open(33292306, null);
        final QListView list = find(host.activity.getWindow().getDecorView(), QListView.class, null);
        assertTrue(Host.await(() -> list.getChildCount() > 2));
        list.getChildAt(1).performClick();
        Host.idle();
        assertEquals("AppDetailPage", page());
        back();
        // Closing the detail and recommend pages must remove exactly the listeners they added.
        back();
        assertEquals(before, listeners().size());
        for (int id : new int[] {33292304, 33292294}) { // app manager, local APKs: two tabs each
            host.open(id, null);
            back();
            assertEquals(before, listeners().size());
        }
    }

    @Test
    public void appManagerUninstallsTvAppAndUpdatesNewerOne() throws Exception {
        connect();
        host.open(33292304, null);
        // The uninstall tab is selected by its text.
        click("应用卸载");
        final ListView apps = (ListView) view(R.id.c_);
        assertTrue(Host.await(() -> apps.getCount() == 3)); // the system app is left out
        assertEquals("Stand-in Weather", rowText(apps, 1, R.id.g));
        // Row 1's button asks for confirmation in a dialog, and click() then finds that dialog's
        // button.
        apps.getChildAt(1).findViewById(R.id.k).performClick();
        click("卸载");
        assertTrue(printed("TV stand-in: uninstall com.example.tv.weather"));
        assertTrue(Host.await(() -> apps.getCount() == 2));
        // The dialog is dismissed so that the next click() searches the activity window again.
        ShadowDialog.getLatestDialog().dismiss();

        click("应用更新");
        final ListView updates = (ListView) view(R.id.e7);
        // Both the count and the laid-out children must be 2 before rowText reads row 0.
        assertTrue(Host.await(() -> updates.getCount() == 2 && updates.getChildCount() == 2));
        // The update check must send each TV app's package and version code to the request server.
        assertTrue(RequestServerStandIn.RECEIVED.toString().contains("{\"as_pname\":\"com.example.tv.karaoke\",\"as_vcode\":\"7\"}"));
        assertEquals("Home Player", rowText(updates, 0, R.id.g));
        updates.getChildAt(0).findViewById(R.id.k).performClick();
        assertTrue(printed("TV stand-in: download Home Player from http://127.0.0.1:"));
        // The TV reports progress on the update using the same package URL the row downloads.
        tvSends(new UpdateInfo(1003, ((StoreAppItem) updates.getAdapter().getItem(0)).getAppModel().getPkgUrl()));
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "更新中") != null);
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
            // The empty view is shown once loading ends with no rows.
            assertTrue(Host.await(() -> view(R.id.e6).isShown()));
            assertEquals(0, ((ListView) view(R.id.c_)).getCount());
        } finally {
            tv(new File("stubs/data/tv"));
        }
    }

    @Test
    public void failedUpdateCheckShowsEmptyAndTheNextCheckShowsTheRows() throws Exception {
        connect();
        // With an empty server folder, the update check fails and the page shows the empty view.
        server(Files.createTempDirectory("server").toFile());
        try {
            host.open(33292304, null);
            assertTrue(Host.await(() -> view(R.id.e6).isShown()));
        } finally {
            server(new File("stubs/data/server"));
        }
        final ListView updates = (ListView) view(R.id.e7); // the TV sends its list again
        // After the stub data is back, the TV's next list triggers a new check, and the two update
        // rows appear.
        assertTrue(Host.await(() -> updates.isShown() && updates.getCount() == 2));
    }
}
