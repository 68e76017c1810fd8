/*
 * Builds a Robolectric host for the plug-in tests. The constructor prepares mounted storage, a
 * "media" provider and storage permissions, then starts an Activity and creates both plug-ins on
 * it. Tests open pages through PiInstance and pump the main looper with idle or await. They
 * capture what the servers print with printed.
 */
package com.belvatro.security.plugin.ctdpad;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.network.RequestServerStandIn;
import com.belvatro.security.plugin.ctdpad.bg.PiCtDpadUD;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.netty.tvstandin.TvStandInServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.util.concurrent.Callable;

import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import uilib.frame.BasePage;

import static org.robolectric.Shadows.shadowOf;

/** Does the host's part for the tests, as the start does: the Activity, both plug-ins, pages by id. */
public class Host {
    public final Activity activity;
    public final PiCtDpadUD bg = new PiCtDpadUD();
    public final PiCtDpad fg = new PiCtDpad();

    public Host() {
        // All three are set before the Activity and plug-ins exist, so anything they read while
        // being created already sees mounted storage, the provider and the permissions.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(com.belvatro.framework.host.MediaStoreStandIn.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginContext pc = new PluginContext(activity);
        // bg is attached to the PluginContext before its onCreate, and both calls get the same
        // context.
        bg.attach(pc, false);
        bg.onCreate(pc);
        fg.onCreate(new PluginEnvironment(activity));
        // Runs what creation posted to the main looper, so the host is ready when the constructor
        // returns.
        idle();
    }

    public BasePage open(int pageId, Bundle extras) {
        BasePage page = PiInstance.openPage(pageId, extras, activity);
        idle();
        return page;
    }

    /**
     * Runs every task now due on the main looper; without this, posted work would not run in these
     * tests.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the looper while other threads answer, until the condition holds or 5 s pass. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        // 100 rounds of idle plus a 50 ms sleep give about 5 s. The condition is checked after
        // each idle, so results that other threads posted are seen.
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Starts the request server and TV stand-ins on the ports of the settings. */
    public static void startServers() throws Exception {
        // Only the port is taken from the URL; with no property set it is 18080, and the TV port
        // defaults to 9988.
        RequestServerStandIn.start(URI.create(System.getProperty("ctdpad.server.url", "http://127.0.0.1:18080/")).getPort(),
                new File("stubs/data/server"));
        TvStandInServer.start(Integer.getInteger("ctdpad.tv.port", 9988), new File("stubs/data/tv"));
    }

    public static void stopServers() throws Exception {
        TvStandInServer.stop();
        RequestServerStandIn.stop();
    }

    /** What the stand-ins print while it runs (they print each key, install and cast sent). */
    public static String printed(Runnable run) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is shared by all threads, so lines printed by the server threads while run
        // executes are caught too; autoflush writes each line to out at once.
        System.setOut(new PrintStream(out, true));
        try {
            run.run();
        } finally {
            // Restored in finally, so a run that throws does not leave later output captured.
            System.setOut(old);
        }
        return out.toString();
    }
}
