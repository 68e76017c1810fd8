package com.belvatro.security.plugin.ctdpad;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.network.RequestServerStandIn;
import com.belvatro.security.plugin.ctdpad.feature.model.TvDevice;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.belvatro.security.plugin.ctdpad.fg.page.DeviceInfoPage;
import com.belvatro.security.plugin.ctdpad.fg.page.DpadPage;
import com.belvatro.security.plugin.ctdpad.fg.page.TvControlPage;
import com.belvatro.security.plugin.ctdpad.fg.page.TvRemotePage;
import com.netty.client.connector.ClientManager;
import com.netty.client.msg.AppInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mars.tvcontroler.Native.ITVControlerCallbak;
import mars.tvcontroler.Native.TVControler;
import mars.tvcontroler.Native.TVProjection;
import mars.tvcontroler.Native.TVProjectionFactory;

import meri.pluginsdk.PluginEnvironment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import uilib.frame.BasePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-5, 7, 19, 20, 22 (TV control) through both plug-ins as the host joins them, with two TVs in the setting. */
@RunWith(RobolectricTestRunner.class)
public class TvControlJobsTest {
    /**
     * The server address can be overridden by a system property, and its port is reused below as
     * the HTTP proxy port.
     */
    static final String SERVER = System.getProperty("ctdpad.server.url", "http://127.0.0.1:18080/");
    Host host;

    @BeforeClass
    public static void start() throws Exception {
        // Pairs of ip=name separated by commas; the tests expect the search to find exactly these
        // two TVs, in this order.
        System.setProperty("ctdpad.tvs", "127.0.0.1=Living,127.0.0.2=小米电视");
        // the TV helper's fixed download address is served by the request server stand-in
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + URI.create(SERVER).getPort());
        // Started only after the properties above are set.
        Host.startServers();
    }

    @AfterClass
    public static void stop() throws Exception {
        Host.stopServers();
        // Cleared so later test classes do not inherit the TV list or the proxy.
        System.clearProperty("ctdpad.tvs");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Before
    public void setUp() {
        // RECEIVED accumulates across tests, so it is cleared here to make reports() see only this
        // test's requests.
        RequestServerStandIn.RECEIVED.clear();
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        // host is null when a test destroyed both halves itself, which keeps onDestroy from
        // running twice.
        if (host != null) {
            host.fg.onDestroy();
            host.bg.onDestroy();
        }
    }

    // job 1
    @Test
    public void plugInLifeStartsAndStopsSearchConnectionAndProjection() throws Exception {
        TVControler tv = TVControler.getTVControler();
        assertTrue("the search found the TVs of the setting", tv.selectTV("127.0.0.1"));
        ClientManager.getInstance().connect("127.0.0.1");
        // State 0 is taken to mean connected here, and STATE_DISCONNECTED is compared after
        // teardown.
        assertTrue(Host.await(() -> ClientManager.getInstance().getConnectionState() == 0));
        TVProjection projection = TVProjectionFactory.getTVProjection(host.activity, null);
        assertTrue(wifiWatched());

        host.fg.onDestroy();
        host.bg.onDestroy();
        // Nulled so tearDown does not destroy the plug-ins a second time.
        host = null;
        assertEquals(ClientManager.STATE_DISCONNECTED, ClientManager.getInstance().getConnectionState());
        // A different instance after destroy shows that the earlier projection was released rather
        // than handed back.
        assertNotSame("released", projection, TVProjectionFactory.getTVProjection(RuntimeEnvironment.getApplication(), null));
        assertFalse(wifiWatched());
        List<String> found = new ArrayList<String>();
        // Any TV the search still reported after the idle would be added to found, so an empty
        // list means the search stopped.
        tv.setCallBack(recorder(found));
        Host.idle();
        assertTrue("search stopped", found.isEmpty());
    }

    @Test
    public void backgroundForwardsFoundTvsOnWifiOnlyWhileTvSettingsEnabled() {
        final List<String> got = new ArrayList<String>();
        new PiCtDpad() {
            @Override
            public int handleRequest(Bundle in, Bundle out) {
                got.add(in.getInt("todo") + " " + ((TvDevice) in.getSerializable("tvDevice")).getIp());
                return 0;
            }
        }.onCreate(new PluginEnvironment(host.activity));
        // Idling runs the startup work of onCreate, and the list is then cleared so that only the
        // two wifi broadcasts below count.
        Host.idle();
        got.clear();
        RuntimeEnvironment.getApplication().getSharedPreferences("tv_settings", 0).edit().putBoolean("enabled", false).commit();
        wifiOn();
        assertTrue(got.isEmpty());
        RuntimeEnvironment.getApplication().getSharedPreferences("tv_settings", 0).edit().putBoolean("enabled", true).commit();
        wifiOn();
        assertEquals("[33292293 127.0.0.1, 33292293 127.0.0.2]", got.toString());
    }

    // job 2
    @Test
    public void tvControlPageListsTheTvsAndChoosingOneSelectsAndSavesIt() throws Exception {
        // With no "device" saved, opening 33292289 lands on TvRemotePage.
        host.open(33292289, null);
        assertTrue("no TV saved: the TV list opens", PiInstance.getCurrentPage() instanceof TvRemotePage);
        // screen() puts one text per line, so a row shows the name with the address on the next
        // line.
        assertTrue(Host.await(() -> screen().contains("Living\n127.0.0.1") && screen().contains("小米电视\n127.0.0.2")));
        tap(R.id.x, 0);
        assertTrue(Host.await(() -> PiInstance.getCurrentPage() instanceof TvControlPage));
        assertEquals("127.0.0.1", host.activity.getSharedPreferences("deviceIp", 0).getString("device", ""));
        assertTrue(screen(), screen().contains("工具箱\n应用\n视频"));
        // Request 33292291 answers the current TV as "ip,name".
        assertEquals("127.0.0.1,Living", bg(33292291, null).getString("currentConnectedDevice"));
    }

    @Test
    public void backgroundSelectsByDeviceIpAnswersTheCurrentTvAndSendsRight() {
        // Selecting fails both for an address the search never found and for a null address.
        assertFalse(bg(33292290, "10.9.9.9").getBoolean("selectTvDeviceResult", true));
        assertFalse(bg(33292290, null).getBoolean("selectTvDeviceResult", true));
        assertTrue(bg(33292290, "127.0.0.2").getBoolean("selectTvDeviceResult"));
        assertEquals("127.0.0.2,小米电视", bg(33292291, null).getString("currentConnectedDevice"));
        final Bundle key = new Bundle();
        key.putInt("todo", 33292292);
        key.putInt("commandType", 0);
        assertEquals("TV 127.0.0.2 <- key CMD_RIGHT\n", sent(() -> host.bg.handleRequest(key, new Bundle())));
    }

    @Test
    public void tvListSearchesAgainWhenWifiComesBackWithTheSameAddress() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf((WifiManager) host.activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        host.open(33292293, null);
        assertTrue(Host.await(() -> screen().contains("Living\n127.0.0.1")));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        Host.idle();
        // While wifi is disabled, the list is replaced by the wifi-required text.
        assertTrue(screen(), screen().contains("需在WiFi下使用"));
        wifiOn();
        assertTrue(screen(), Host.await(() -> screen().contains("Living\n127.0.0.1")));
    }

    // jobs 2, 3, 7
    @Test
    public void pagesLetGoOfTvMessagesWhenDestroyed() throws Exception {
        // A selected TV lets each page register its TV message listener.
        bg(33292290, "127.0.0.1");
        // The baseline makes the check count only what each page adds and removes.
        int before = pageListeners();
        for (int id : new int[] {33292290, 33292295, 33292289}) {
            BasePage page = host.open(id, null);
            assertEquals("listening: " + id, before + 1, pageListeners());
            // Pause, stop and destroy run in the order a real page teardown uses.
            page.onPause();
            page.onStop();
            page.onDestroy();
            assertEquals("destroyed: " + id, before, pageListeners());
        }
    }

    // job 3
    @Test
    public void dpadKeysReachTheSelectedTv() {
        bg(33292290, "127.0.0.1");
        host.open(33292290, null);
        // The touches below use fractions of the view size, so the views need their sizes from a
        // first draw; at size zero every touch would land at 0,0.
        drawn();
        String tv = sent(() -> {
            // The points run top centre, bottom centre, left, right and the centre, then the left
            // and right halves of am; with the three buttons they match, in order, the ten keys
            // expected below.
            touch(R.id.ag, .5f, .1f);
            touch(R.id.ag, .5f, .9f);
            touch(R.id.ag, .1f, .5f);
            touch(R.id.ag, .9f, .5f);
            touch(R.id.ag, .5f, .5f);
            touch(R.id.am, .25f, .5f);
            touch(R.id.am, .75f, .5f);
            find(R.id.ab).performClick();
            find(R.id.an).performClick();
            find(R.id.ae).performClick();
        });
        assertEquals(("UP DOWN LEFT RIGHT ENTER VOLUME_DOWN VOLUME_UP HOME BACK MENU ").replaceAll("(\\w+) ",
                "TV 127.0.0.1 <- key CMD_$1\n"), tv);
    }

    @Test
    public void dpadBallTappedWhileNotConnectedDrawsBeforeItsFirstTick() {
        bg(33292290, "127.0.0.1");
        host.open(33292290, null);
        // There is no assertion: the test passes if clicking, drawing and idling throw nothing.
        find(R.id.ad).performClick(); // the ball starts counting down from a random rate
        drawn(); // a frame comes before the first tick
        Host.idle();
    }

    @Test
    public void dpadWithNoTvSelectedSendsNoKey() throws Exception {
        // a TV was connected ("localhost", the stand-in too) that the search did not find: the page cannot reselect it
        ClientManager.getInstance().connect("localhost");
        assertTrue(Host.await(() -> ClientManager.getInstance().getConnectionState() == 0));
        host.open(33292290, null);
        assertTrue(PiInstance.getCurrentPage() instanceof DpadPage);
        assertTrue(screen().startsWith("我的设备\n"));
        // No TV line is printed, and the header switches to the connect prompt.
        assertEquals("", sent(() -> find(R.id.ab).performClick()));
        assertTrue(screen().startsWith("点击连接设备\n"));
    }

    // jobs 2, 3
    @Test
    public void tvOfNoNameIsShownByItsAddressOnTheTvControlAndDpadPages() throws Exception {
        // A single TV with an empty name; the finally block restores both TVs and searches again
        // so that later tests see the usual setting.
        System.setProperty("ctdpad.tvs", "127.0.0.1=");
        try {
            TVControler.getTVControler().searchTV(); // the TV found has no name
            bg(33292290, "127.0.0.1");
            host.open(33292289, null);
            // The address takes the place of the name as the first text on both pages.
            assertTrue(screen(), screen().startsWith("127.0.0.1\n"));
            host.open(33292290, null);
            assertTrue(screen(), screen().startsWith("127.0.0.1\n"));
        } finally {
            System.setProperty("ctdpad.tvs", "127.0.0.1=Living,127.0.0.2=小米电视");
            TVControler.getTVControler().searchTV();
        }
    }

    @Test
    public void dpadOpenedForAnAppShowsItsInstallOnTheTv() throws Exception {
        bg(33292290, "127.0.0.1");
        Bundle extras = new Bundle();
        // The app package passed to the D-pad page matches the AppInfo the TV then sends, and the
        // test expects a dialog with the installed label.
        extras.putString("appPkgName", "com.example.tv.chess");
        host.open(33292290, extras);
        AppJobsTest.tvSends(new AppInfo("com.example.tv.chess", "Chess Club", 1, "1.0", false, "", 1, 1)); // type 3
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing() && labelled(dialog.getWindow().getDecorView(), "安装成功") != null);
    }

    // job 4
    @Test
    public void tvHelperIsDownloadedThenInstalledWithTheCodeTypedOnTheTv() throws Exception {
        host.open(33292293, null);
        String tv = Host.printed(() -> {
            // Position 1 is the second TV, 127.0.0.2.
            tap(R.id.x, 1);
            // 127.0.0.2 has no TV helper: starting it fails until the page downloads it; this TV asks for a code
            assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.a_) != null));
            Dialog code = ShadowDialog.getLatestDialog();
            ((TextView) code.findViewById(R.id.a_)).setText("1234");
            // Confirming the dialog sends the typed code 1234 with the install.
            labelled(code.getWindow().getDecorView(), "确定").performClick();
        });
        // The install line must carry the byte count of the file the server serves, so the
        // download is checked end to end.
        long size = new File("stubs/data/server/myapp/tvmgr/tvmgr/TvManager_update.apk").length();
        assertTrue(tv, tv.contains("TV 127.0.0.2 <- start service com.tencent.tvmanager/"));
        assertTrue(tv, tv.contains("TV 127.0.0.2 <- key CMD_GETCODE\n"));
        // (?s) lets .* run across lines, and \d+ accepts any numbered download file name.
        assertTrue(tv, tv.matches("(?s).*TV 127\\.0\\.0\\.2 <- install \\S+/Download/download_tv_manager\\d+\\.apk \\(" + size
                + " bytes\\) code=1234\n.*"));
    }

    // job 5
    @Test
    public void webPageLoadsTheUrlItIsOpenedWithAndShowsOfflineWhenItIsMissing() throws Exception {
        // A page the server lacks shows the offline view at.
        web(SERVER + "missing.html");
        assertTrue(Host.await(() -> find(R.id.at).isShown()));
        WebView web = web(SERVER + "page.html");
        assertEquals(SERVER + "page.html", shadowOf(web).getLastLoadedUrl());
        // The sleep gives the load of the real page time to finish before idle runs what was
        // posted to the main looper.
        Thread.sleep(500);
        Host.idle();
        assertTrue(web.isShown());
        assertFalse(find(R.id.at).isShown());
    }

    // job 7
    @Test
    public void deviceInfoShowsTheSelectedTvsFacts() throws Exception {
        openWithSavedTv();
        // Position 1 of list a opens DeviceInfoPage, whose labels and values alternate line by
        // line.
        tap(R.id.a, 1);
        assertTrue(Host.await(() -> PiInstance.getCurrentPage() instanceof DeviceInfoPage));
        assertTrue(Host.await(() -> screen().contains("设备名称\nLiving\n设备品牌\nStandIn\n设备型号\nST-55\n")));
    }

    // job 22
    @Test
    public void floatingToolBarShowsTheTvAndOpensTheDpad() throws Exception {
        openWithSavedTv();
        // The floating bar names the connected TV.
        assertTrue(Host.await(() -> screen().contains("已连接: Living")));
        find(R.id.b2).performClick();
        assertTrue(Host.await(() -> PiInstance.getCurrentPage() instanceof DpadPage));
    }

    @Test
    public void floatingToolBarShowsTheWebVideoCastAndReturnsToTheRemoteWhenItsPageResumes() throws Exception {
        openWithSavedTv();
        VideoCastJobsTest.played(VideoCastJobsTest.webVideo(host));
        // Finishing the web video page returns to TvControlPage while the TV keeps playing.
        host.activity.finish(); // back to the TV control page while the TV plays
        Host.idle();
        // One second later, the bar shows b3 for the cast video.
        VideoCastJobsTest.later(1);
        assertTrue(PiInstance.getCurrentPage() instanceof TvControlPage);
        assertTrue(find(R.id.b3).isShown());
        find(R.id.b2).performClick();
        assertTrue(Host.await(() -> PiInstance.getCurrentPage() instanceof DpadPage));
        host.activity.finish();
        assertTrue(Host.await(() -> PiInstance.getCurrentPage() instanceof TvControlPage));
        // After coming back from the D-pad, the bar shows b2 again and hides b3.
        assertTrue(find(R.id.b2).isShown());
        assertFalse(find(R.id.b3).isShown());
    }

    // job 19
    @Test
    public void command11111AndPushTypeFollowTheSavedDeviceTwentyDaysAndSuppression() {
        // With no saved device, 32833554 answers 0 and 32833557 answers -1.
        assertEquals(0, push(32833554));
        assertEquals(-1, push(32833557));
        host.activity.getSharedPreferences("deviceIp", 0).edit().putString("device", "127.0.0.1").commit();
        assertEquals(-1, push(32833554));
        // A last D-pad visit 21 days ago gives 1 and one 19 days ago gives -1, so the limit lies
        // between 19 and 21 days.
        assertEquals(1, pushAfterDays(21));
        assertEquals(-1, pushAfterDays(19));
        // A page is shown first, so command 11111 has to switch from it to TvControlPage.
        host.open(33292290, null); // the host shows a page, then commands 11111: the TV control page
        push(11111);
        Host.idle();
        assertTrue(PiInstance.getCurrentPage() instanceof TvControlPage);
        // Removing the device, which gave 0 at the start, now gives -1 because the TV control page
        // is open.
        host.activity.getSharedPreferences("deviceIp", 0).edit().remove("device").commit();
        assertEquals("suppressed while the TV control page is open", -1, push(32833554));
    }

    // job 20
    @Test
    public void tvListReportsTheTvsFoundAsRequest2006() throws Exception {
        host.open(33292293, null);
        assertTrue(Host.await(() -> reports().size() == 1));
        // One report whose ctrllist holds both TVs in the order of the setting.
        assertTrue(reports().get(0), reports().get(0).matches(".*\"ctrllist\":\\[\\{\"ip\":\"127.0.0.1\".*\\{\"ip\":\"127.0.0.2\".*"));
    }

    @Test
    public void reportDevicesSendsNothingWhenEmptyOneAtATimeAndAgainAfterEachAnswer() throws Exception {
        final ArrayList<HashMap<String, String>> none = new ArrayList<HashMap<String, String>>();
        final ArrayList<HashMap<String, String>> one = new ArrayList<HashMap<String, String>>();
        one.add(new HashMap<String, String>());
        one.get(0).put("ip", "127.0.0.1");
        // An empty server folder makes every request get the error answer; the loop keeps
        // reporting until two reports arrive, which shows that an error answer lets the next one
        // go.
        AppJobsTest.server(Files.createTempDirectory("server").toFile());
        try {
            // an empty folder: every request gets the error answer, which lets the next report go
            assertTrue(Host.await(() -> {
                host.fg.reportDevices(one, none);
                return reports().size() >= 2;
            }));
        } finally {
            AppJobsTest.server(new File("stubs/data/server"));
        }
        // The count restarts so the checks below see only the reports from here on.
        RequestServerStandIn.RECEIVED.clear();
        assertTrue(Host.await(() -> {
            host.fg.reportDevices(none, none);
            host.fg.reportDevices(one, none);
            host.fg.reportDevices(none, one);
            return reports().size() > 0;
        }));
        // Waits so that a report sent late would still be caught by the loop below.
        Thread.sleep(300);
        Host.idle();
        for (String report : reports()) {
            assertTrue(report, report.contains("\"tvlist\":[{\"ip\":\"127.0.0.1\"}],\"ctrllist\":[]"));
        }
        // a success answer lets the next report go too
        assertTrue(Host.await(() -> {
            host.fg.reportDevices(none, one);
            return reports().get(reports().size() - 1).contains("\"ctrllist\":[{\"ip\":\"127.0.0.1\"}]");
        }));
    }

    // helpers

    Bundle bg(int todo, String ip) {
        // deviceIp may be null, and the caller reads the answer from the returned out bundle.
        Bundle in = new Bundle();
        Bundle out = new Bundle();
        in.putInt("todo", todo);
        in.putString("deviceIp", ip);
        host.bg.handleRequest(in, out);
        return out;
    }

    /** What reached the TVs while it ran. */
    static String sent(Runnable run) {
        // Multiline mode removes, with its newline, every line that does not start with "TV " and
        // contain " <- ".
        return Host.printed(run).replaceAll("(?m)^(?!TV .* <- ).*\n", "");
    }

    int push(int todo) {
        Bundle data = new Bundle();
        Bundle out = new Bundle();
        data.putInt("todo", todo);
        host.fg.handleCommand(0, data, out);
        // 99 is returned when no pushType was set, so it is distinguishable from the 0, 1 and -1
        // the tests expect.
        return out.getInt("pushType", 99);
    }

    int pushAfterDays(int days) {
        // 24L makes the product a long; 21 days gives 21 × 86,400,000 = 1,814,400,000 ms before
        // now.
        host.activity.getSharedPreferences("deviceIp", 0).edit()
                .putLong("lastTimeIntoDpad", System.currentTimeMillis() - days * 24L * 3600 * 1000).commit();
        return push(32833557);
    }

    List<String> reports() {
        List<String> r = new ArrayList<String>();
        // RECEIVED is copied first so the loop iterates over a snapshot of it.
        for (String body : new ArrayList<String>(RequestServerStandIn.RECEIVED)) {
            if (body.contains("\"id\":\"2006\"")) r.add(body);
        }
        return r;
    }

    void openWithSavedTv() throws Exception {
        host.activity.getSharedPreferences("deviceIp", 0).edit().putString("device", "127.0.0.1").commit();
        host.open(33292289, null);
        // Waits for the connection, then sleeps and idles so the page can finish what it does on
        // connecting.
        assertTrue(Host.await(() -> ClientManager.getInstance().getConnectionState() == 0));
        Thread.sleep(200);
        Host.idle();
    }

    WebView web(String url) {
        Bundle extras = new Bundle();
        extras.putString("banner_url", url);
        // The URL is passed as "banner_url", and the page shows it in the WebView ar.
        host.open(33292291, extras);
        return (WebView) find(R.id.ar);
    }

    /** TV message listeners of the D-pad, device info and TV tab pages. */
    static int pageListeners() throws Exception {
        int n = 0;
        for (Object l : AppJobsTest.listeners()) {
            // Matches nested and anonymous classes ($) of the three page classes in fg.page.
            if (l.getClass().getName().matches(".*\\.fg\\.page\\.(DpadPage|DeviceInfoPage|TvPage)\\$.*")) n++;
        }
        return n;
    }

    boolean wifiWatched() {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Matched by the end of the class name, so any registered WifiStateReceiver nested in
            // PiCtDpadUD counts.
            if (w.getBroadcastReceiver().getClass().getName().endsWith("PiCtDpadUD$WifiStateReceiver")) return true;
        }
        return false;
    }

    void wifiOn() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        Host.idle();
    }

    static ITVControlerCallbak recorder(final List<String> found) {
        return new ITVControlerCallbak() {
            // Only the address is recorded; the other callbacks ignore their calls.
            public void foundTVDevice(String a, String ip, String c, String d, String e, boolean f, int g) { found.add(ip); }
            public void foundTVReport() { }
            public void offlineTVDevice(String a) { }
            public void renameTVDevice(String a, String b, String c, String d, String e, boolean f, int g) { }
            public void installResult(String a, int b) { }
            public void startServiceResult(String a, String b, int c) { }
            public void startActivityResult(String a, String b, int c) { }
        };
    }

    /** A view of the page, a dialog or a floating window. */
    View find(int id) {
        // Searches every window root in turn; the first match wins, and null means no window has
        // the id.
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            View v = w.findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    void tap(int listId, int position) {
        ((AdapterView<?>) find(listId)).performItemClick(null, position, position);
        Host.idle();
    }

    void touch(int id, float fx, float fy) {
        View v = find(id);
        // DOWN then UP at the same point, each event with a fresh uptime, and coordinates scaled
        // from the current size of the view.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, v.getWidth() * fx, v.getHeight() * fy, 0));
        }
    }

    /** Draws the page once, as the screen would: the D-pad and volume views take their sizes on the first draw. */
    void drawn() {
        View root = host.activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of zero, so an unlaid-out root still gets
        // a 1×1 bitmap.
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** The texts shown in every window, one a line. */
    String screen() {
        StringBuilder sb = new StringBuilder();
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) texts(w, sb);
        return sb.toString();
    }

    static void texts(View v, StringBuilder sb) {
        // Hidden views are skipped along with their whole subtree, and empty texts add no line.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        // Depth first, in child order, so the lines follow the view tree.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    static View labelled(View v, String text) {
        // The whole text must match exactly, and the first match in depth-first order is returned.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = labelled(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Wraps the checked exception so that Runnable lambdas, as given to Host.printed, can wait on
     * a condition.
     */
    static boolean await(java.util.concurrent.Callable<Boolean> condition) {
        try {
            return Host.await(condition);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
