/* The start: does the stand-in host's part under Robolectric (Robolectric is the Android host here).
   Starts the request server and TV stand-ins, creates the background and foreground plug-ins, opens the
   page -Dpage=<id>, clicks -Dclick=<id name or shown text>[#<row>|@<x>:<y>|=<text to type>],... in turn,
   lets the looper run, prints the texts on screen and saves target/page-<id>.png. Then makes the host's calls
   -Dcall=fg|bg:<todo>[:<key>=<value>]... (fg: PiCtDpad.handleCommand, bg: PiCtDpadUD.handleRequest; default bg:33292291)
   in turn and prints each answer. Files under -Dctdpad.storage=<dir> are copied to the phone's storage. */
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.network.RequestServerStandIn;
import com.belvatro.security.plugin.ctdpad.bg.PiCtDpadUD;
import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.netty.tvstandin.TvStandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs the whole session as one test, with native graphics so draw produces real
 * pixels for the PNGs, on a 360 by 640 dp screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
    @Test
    public void start() throws Exception {
        // The page id comes from -Dpage; a value that is not a number throws before any server
        // starts.
        int page = Integer.parseInt(System.getProperty("page", "33292289"));
        // Only the port of ctdpad.server.url is used; URI.getPort gives -1 for a URL that has
        // none.
        RequestServerStandIn.start(URI.create(System.getProperty("ctdpad.server.url", "http://127.0.0.1:18080/")).getPort(), new File("stubs/data/server"));
        // Falls back to 9988, the same default ClientManager connects to, so the plug-in reaches
        // this server with no property set.
        TvStandInServer.start(Integer.getInteger("ctdpad.tv.port", 9988), new File("stubs/data/tv"));
        Application app = RuntimeEnvironment.getApplication();
        // Granted permissions and mounted storage let the storage walks, such as FileSearcher and
        // VideoSearchService, list the files copied below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(com.belvatro.framework.host.MediaStoreStandIn.class, "media");
        String storage = System.getProperty("ctdpad.storage");
        if (storage != null) {
            // Copies only the directory's top level and replaces files of the same name. It runs
            // before the plug-ins are created, so they find the files from the start.
            for (File f : new File(storage).listFiles()) {
                Files.copy(f.toPath(), new File(Environment.getExternalStorageDirectory(), f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // A plain Activity taken through its whole start-up hosts the pages and backs both
        // plug-ins' contexts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginContext pc = new PluginContext(activity);
        PiCtDpadUD bg = new PiCtDpadUD();
        // attach runs before onCreate, and both get the same PluginContext.
        bg.attach(pc, false);
        bg.onCreate(pc);
        PiCtDpad fg = new PiCtDpad();
        fg.onCreate(new PluginEnvironment(activity));
        // Opens with no extra data; nothing shows until run lets the looper go.
        PiInstance.openPage(page, null, activity);
        run(activity, "page-" + page);
        String clicks = System.getProperty("click", "");
        int step = 0;
        for (String name : clicks.split(",")) {
            if (name.isEmpty()) continue;
            String[] at = name.split("[#@=]");
            // getIdentifier gives 0 for a name that is no id, which turns the lookup below into a
            // search by shown text.
            int id = activity.getResources().getIdentifier(at[0], "id", activity.getPackageName());
            View v = null;
            java.util.List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            for (int i = 0; v == null && id != 0 && i < windows.size(); i++) { // the page, dialogs, floating windows
                v = windows.get(i).findViewById(id);
            }
            for (int i = windows.size() - 1; v == null && id == 0 && i >= 0; i--) { // a text: topmost window first
                v = labelled(windows.get(i), at[0]);
            }
            System.out.println("== click " + name + (v == null ? " (not on screen)" : ""));
            if (v instanceof AdapterView && at.length > 1) {
                AdapterView<?> list = (AdapterView<?>) v;
                int pos = Integer.parseInt(at[1]);
                // The row's view is found from the first visible position: row 5 with row 2 first
                // on screen is child 3.
                list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
            } else if (v != null && name.contains("=")) {
                ((TextView) v).setText(at[1]);
            } else if (v != null && name.contains("@")) {
                // x and y are fractions of the view's size: "0.5:0.25" on a 200 by 100 view
                // touches (100, 25).
                String[] xy = at[1].split(":");
                float x = v.getWidth() * Float.parseFloat(xy[0]), y = v.getHeight() * Float.parseFloat(xy[1]);
                // A down and an up at the same spot go through the view's own touch handling, not
                // performClick.
                v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            } else if (v != null) {
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent(); // as a tap: nearest clickable view
                v.performClick();
            }
            // Every click and every call below share one counter, so the snapshots are named
            // page-<id>-1, -2 and so on.
            run(activity, "page-" + page + "-" + (++step));
        }
        for (String call : System.getProperty("call", "bg:33292291").split(",")) { // the host's calls: fg|bg:todo[:key=value]...
            if (call.isEmpty()) continue;
            String[] at = call.split(":");
            Bundle in = new Bundle(), out = new Bundle();
            in.putInt("todo", Integer.parseInt(at[1]));
            for (int i = 2; i < at.length; i++) {
                // The limit of 2 keeps any further = inside the value.
                String[] kv = at[i].split("=", 2);
                // Whole numbers with an optional minus go in as ints and anything else as a
                // string: "-3" is an int, "7.5" a string.
                if (kv[1].matches("-?\\d+")) in.putInt(kv[0], Integer.parseInt(kv[1]));
                else in.putString(kv[0], kv[1]);
            }
            // Anything but fg goes to the background plug-in; handleCommand gets 0 as its first
            // argument.
            int result = at[0].equals("fg") ? fg.handleCommand(0, in, out) : bg.handleRequest(in, out);
            System.out.println("== call " + call + ": " + result + " " + out);
            run(activity, "page-" + page + "-" + (++step));
        }
        fg.onDestroy();
        bg.onDestroy();
        TvStandInServer.stop();
        RequestServerStandIn.stop();
    }

    private static void run(Activity activity, String name) throws Exception {
        // Twenty rounds: the main looper's clock moves 2 s in all, so delayed messages run, and
        // the sleeps give background threads the same real time to post their results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the clock goes on, so delayed messages run
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== on screen (" + PiInstance.getCurrentPage().getClass().getSimpleName() + "):");
        print(root);
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (w != root) print(w);
        }
        // At least 1 by 1, as createBitmap rejects a zero size; only the activity's window is
        // drawn, not dialogs.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/" + name + ".png");
    }

    /** The shown view with that text (a button without an id). */
    private static View labelled(View v, String text) {
        // Depth-first, parent before children; the whole text must match exactly, so "OK" does not
        // find "OK " or "ok".
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = labelled(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void print(View v) {
        // A view that is not VISIBLE hides its whole subtree; texts print in tree order, and empty
        // ones are skipped.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
