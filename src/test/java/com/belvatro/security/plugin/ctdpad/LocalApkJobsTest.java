/*
 * Tests the local APK list and the junk page against servers started once for the class, with the
 * TV serving its own temporary data folder. Each test drops the shared ClientManager connection
 * and listeners and builds a fresh Host. It then writes real or fake files into the Robolectric
 * external storage and opens a page by id. It checks the page's lists, its views and the lines
 * TvStandInServer prints. Helpers build APKs with the aapt tool, search the view tree for text and
 * click list rows while capturing output.
 */
package com.belvatro.security.plugin.ctdpad;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.network.RequestServerStandIn;
import com.belvatro.security.plugin.ctdpad.callbacks.ModelProvider;
import com.belvatro.security.plugin.ctdpad.feature.model.LocalApkItem;
import com.belvatro.security.plugin.ctdpad.fg.page.InstalledOnTvPage;
import com.belvatro.security.plugin.ctdpad.fg.page.LocalApkTabPage;
import com.belvatro.security.plugin.ctdpad.fg.page.TvRemotePage;
import com.belvatro.security.plugin.ctdpad.fg.page.UninstalledApkPage;
import com.netty.client.connector.ClientManager;
import com.netty.tvstandin.TvStandInServer;
import com.tencent.qqpimsecure.model.ApkInfo;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 (local APKs to the TV) and 9 (junk clean) as the host joins them, with files in the phone's storage. */
@RunWith(RobolectricTestRunner.class)
public class LocalApkJobsTest {
    static File tvData;
    Host host;
    File storage;

    @BeforeClass
    public static void startServers() throws Exception {
        // Set before the TV server starts and cleared after the class, so it holds only while
        // these tests run.
        System.setProperty("ctdpad.tv.pushMs", "300");
        // the TV's junk figures at unit boundaries: 1 KiB less one byte, 1 KiB, 1 MiB less one byte, 1 GiB
        tvData = Files.createTempDirectory("tv").toFile();
        // The apps the TV reports come from this copy; the split test needs Weather's package
        // among them to move it to the second tab.
        Files.copy(new File("stubs/data/tv/apps.json").toPath(), new File(tvData, "apps.json").toPath());
        Files.write(new File(tvData, "stats.json").toPath(),
                "{\"memoryUsed\":1023,\"memoryTotal\":1024,\"storageUsed\":1048575,\"storageTotal\":1073741824}".getBytes());
        RequestServerStandIn.start(URI.create(System.getProperty("ctdpad.server.url", "http://127.0.0.1:18080/")).getPort(),
                new File("stubs/data/server"));
        TvStandInServer.start(Integer.getInteger("ctdpad.tv.port", 9988), tvData);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        System.clearProperty("ctdpad.tv.pushMs");
        // Host.stopServers stops both servers, including the request server started here.
        Host.stopServers();
    }

    @Before
    public void setUp() throws Exception {
        // the connection outlives a test: drop it and the listeners of pages earlier tests left open
        ClientManager cm = ClientManager.getInstance();
        // ClientManager is a singleton, so without this a connection from the previous test would
        // already count as a TV.
        cm.stop();
        cm.getListenerRegistry().getListeners().clear();
        AppJobsTest.listeners().clear();
        // Built only after the old connection and listeners are gone, so the new plug-ins start
        // with no TV.
        host = new Host();
        storage = Environment.getExternalStorageDirectory();
    }

    /** A real APK made with aapt, as the phone would hold one. */
    void apk(String path, String pkg, String label) throws Exception {
        // The manifest goes in a fresh temporary folder, while the APK is written under external
        // storage at path, with its parent folders made first.
        File dir = Files.createTempDirectory("apk").toFile(), out = new File(storage, path);
        out.getParentFile().mkdirs();
        Files.write(new File(dir, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\" android:versionName=\"1.0\"><application android:label=\"" + label + "\"/></manifest>").getBytes());
        // aapt packages only the manifest against the framework resources. A non-zero exit fails
        // the test at once, and inheritIO shows aapt's messages.
        assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()).inheritIO().start().waitFor());
    }

    void file(String path, int size) throws Exception {
        File f = new File(storage, path);
        f.getParentFile().mkdirs();
        // size zero bytes; "broken.apk" is made this way, so it has the APK name but no APK
        // content.
        Files.write(f.toPath(), new byte[size]);
    }

    View find(View v, String text) {
        // Depth-first search: the view itself first, then each child in order. The first TextView
        // whose text equals text exactly is returned, and null means none in the tree.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    View screen() {
        return host.activity.getWindow().getDecorView();
    }

    /** Connects the TV the way the pages do: TvRemotePage, its first TV; it closes and the page under it comes back. */
    void connectThroughRemotePage() throws Exception {
        // Clicking with no TV connected is expected to open TvRemotePage. The helper waits for
        // that page, clicks row 0 of its AdapterView, then waits until a different page is
        // current.
        assertTrue(Host.await(() -> PiInstance.getCurrentPage() instanceof TvRemotePage));
        AdapterView<?> tvs = screen().findViewById(R.id.x);
        tvs.performItemClick(null, 0, 0);
        assertTrue(Host.await(() -> !(PiInstance.getCurrentPage() instanceof TvRemotePage)));
    }

    ListView list(LocalApkTabPage page, int tab) {
        return page.getTabs().get(tab).getView().getContentView().findViewById(R.id.df);
    }

    List<String> names(LocalApkTabPage page, int tab) {
        List<String> names = new ArrayList<String>();
        ListView list = list(page, tab);
        // Names are read from the adapter, not from shown rows, so rows not laid out still count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((LocalApkItem) list.getAdapter().getItem(i)).getAppName());
        return names;
    }

    /** Clicks the row's button and gives what the TV stand-in printed. */
    String clickRow(LocalApkTabPage page, int tab, int row) {
        ListView list = list(page, tab);
        // Asks the adapter for a fresh row view at row and clicks the R.id.k view in it, which
        // runs the same click handler a shown row would.
        final View button = list.getAdapter().getView(row, null, list).findViewById(R.id.k);
        return Host.printed(() -> {
            button.performClick();
            // Ten rounds of idle and a 50 ms sleep, about half a second, let the request reach the
            // TV server and be printed while output is still captured.
            for (int i = 0; i < 10; i++) {
                Host.idle();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Test
    public void apksOnStorageAreListedThenSplitByTheTvsAppsAndOneIsInstalled() throws Exception {
        apk("Notes.apk", "com.example.phone.notes", "Notes");
        apk("Download/deep/Weather.apk", "com.example.tv.weather", "Weather");
        file("broken.apk", 300);
        file("readme.txt", 10);
        final LocalApkTabPage page = (LocalApkTabPage) host.open(33292294, null);
        // no TV yet: every real APK found, also in folders; the broken one and other files are not
        assertTrue(Host.await(() -> names(page, 0).size() == 2));
        // Compared as sets, so the order of the two rows is not checked.
        assertEquals(new TreeSet<String>(Arrays.asList("Notes", "Weather")), new TreeSet<String>(names(page, 0)));

        // installing without a TV opens the remote page; with the TV the APKs it has move to the second tab
        clickRow(page, 0, 0);
        connectThroughRemotePage();
        // After connecting, the list is split again: Notes stays on tab 0, and Weather, whose
        // package the TV lists, moves to tab 1.
        assertTrue(Host.await(() -> names(page, 0).equals(Arrays.asList("Notes")) && names(page, 1).equals(Arrays.asList("Weather"))));
        // Clicks the view showing exactly that text to bring the second tab forward before its row
        // is clicked.
        find(screen(), "已安装到电视").performClick();
        assertTrue(clickRow(page, 1, 0).contains("TV stand-in: open app com.example.tv.weather"));
        assertTrue(clickRow(page, 0, 0).contains("TV stand-in: install Notes from http://"));
        // Once the install was sent, the Notes item's status reads 1.
        assertEquals(1, ((LocalApkItem) list(page, 0).getAdapter().getItem(0)).getStatus());
    }

    @Test
    public void noApkOnStorageShowsTheEmptyList() throws Exception {
        file("readme.txt", 10);
        final LocalApkTabPage page = (LocalApkTabPage) host.open(33292294, null);
        final View empty = page.getTabs().get(0).getView().getContentView().findViewById(R.id.dc);
        assertTrue(Host.await(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(0, list(page, 0).getAdapter().getCount());
    }

    @Test
    public void junkPageShowsTheFilesScannedAndTheTvFiguresWithUnits() throws Exception {
        // Files ending in .tmp, .log and .bak are written at the root, in a folder and deeper,
        // beside a .txt file and a .log inside a hidden folder. The later regex accepts only one
        // of the first three as the scanned path.
        file("a.tmp", 10);
        file("cache/b.log", 10);
        file("Download/old/c.bak", 10);
        file("keep.txt", 10);
        file(".hidden/d.log", 10);
        host.open(33292297, null);
        assertEquals(View.VISIBLE, screen().findViewById(R.id.c).getVisibility());
        screen().findViewById(R.id.e).performClick();
        connectThroughRemotePage();
        final View result = screen().findViewById(R.id.cj);
        // Advances the looper clock 100 ms at a time, up to 100 times (10 s of looper time). It
        // also sleeps 20 ms each round so TV replies on other threads can arrive.
        for (int i = 0; i < 100 && result.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, result.getVisibility());
        assertTrue(text(R.id.cg).matches("正在扫描:.*/(a\\.tmp|b\\.log|c\\.bak)"));
        // The expected strings line up with the figures written in stats.json. 1023 shows as
        // "1023B" and 1024 as "1.0K". 1048575, one byte short of 1 MiB, shows as "1.0M", and
        // 1073741824 as "1.0G". The last two strings are 1 GiB split into number and unit.
        assertEquals(Arrays.asList("1023B", "1.0K", "1.0M", "1.0G", "1.0", "G"),
                Arrays.asList(text(R.id.cs), text(R.id.cw), text(R.id.d0), text(R.id.d4), text(R.id.cm), text(R.id.cn)));
    }

    @Test
    public void apksWithoutANameSortFirstOnBothTabs() throws Exception {
        LocalApkTabPage page = (LocalApkTabPage) host.open(33292294, null);
        // APKs whose label can't be read, among named ones, in an order whose merge compares two of them
        String[] names = ("-,n174,-,n918,-,n340,n205,-,n21,n712,-,n290,-,n753,n939,-,n22,n299,n302,n976,-,-,n249,n642,-,-,-,"
                + "n896,n145,-,-,n303,-,-,-,n964,-,n398,n974,-,n897,n474,-,-,n579").split(",");
        // The same 45 items are sorted once by each tab: tab 0 through
        // UninstalledApkPage.sortList, tab 1 through InstalledOnTvPage.sortItems.
        for (int tab = 0; tab < 2; tab++) {
            List<ModelProvider> items = new ArrayList<ModelProvider>();
            for (int i = 0; i < names.length; i++) {
                // A "-" entry becomes a null name; 21 of the 45 entries are "-".
                String name = "-".equals(names[i]) ? null : names[i];
                items.add(new LocalApkItem(new ApkInfo("com.example.a" + i, name, "/sdcard/a" + i + ".apk", 1, "1.0", 1), null));
            }
            if (tab == 0) {
                ((UninstalledApkPage) page.getTabs().get(0).getView()).sortList(items);
            } else {
                ((InstalledOnTvPage) page.getTabs().get(1).getView()).sortItems(items);
            }
            // With 21 null names, indices 0 to 20 must hold them all. Index 21 is "n145", first in
            // string order (by number "n21" would come first), and "n976" is last.
            assertEquals(null, ((LocalApkItem) items.get(20)).getAppName());
            assertEquals("n145", ((LocalApkItem) items.get(21)).getAppName());
            assertEquals("n976", ((LocalApkItem) items.get(names.length - 1)).getAppName());
        }
    }

    String text(int id) {
        return ((TextView) screen().findViewById(id)).getText().toString();
    }
}
