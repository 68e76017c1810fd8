/* Stand-in (stubs/) for the mars.tvcontroler TV SDK (a device): the TVs "found" are those of
   -Dctdpad.tvs ("ip=name,ip=name", default 127.0.0.1 named TV); every key, install and start
   sent to a TV is printed ("TV <ip> <- ..."); results come back on the main looper. */
package mars.tvcontroler.Native;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

public class TVControler {
    public enum COMMAND_TYPE {
        CMD_UP, CMD_DOWN, CMD_LEFT, CMD_RIGHT, CMD_ENTER, CMD_HOME, CMD_BACK, CMD_MENU,
        CMD_VOLUME_UP, CMD_VOLUME_DOWN, CMD_GETCODE
    }

    private static TVControler instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> found = new LinkedHashMap<String, String>();
    private ITVControlerCallbak callback;
    private Context app;
    private String current;
    private boolean searching;

    private final Runnable report = new Runnable() {
        public void run() {
            for (Map.Entry<String, String> tv : new LinkedHashMap<String, String>(found).entrySet()) {
                ITVControlerCallbak cb = callback;
                if (cb != null) {
                    cb.foundTVDevice(tv.getKey(), tv.getKey(), tv.getValue(), "", "", true, 1);
                }
            }
            main.post(searchDone);
        }
    };

    /* The search's end comes after what the callbacks of the TVs found posted. */
    private final Runnable searchDone = new Runnable() {
        public void run() {
            if (callback != null) {
                callback.foundTVReport();
            }
        }
    };

    /** The TVs of -Dctdpad.tvs, address to name. */
    public static Map<String, String> tvs() {
        Map<String, String> tvs = new LinkedHashMap<String, String>();
        for (String tv : System.getProperty("ctdpad.tvs", "127.0.0.1").split(",")) {
            String[] p = tv.trim().split("=", 2);
            if (p[0].length() > 0) {
                tvs.put(p[0], p.length > 1 ? p[1].trim() : "TV");
            }
        }
        return tvs;
    }

    /** Prints what is sent to the TV at ip. */
    public static void sent(String ip, String what) {
        System.out.println("TV " + ip + " <- " + what);
    }

    /** One controller per app (a new app, as in a new test, starts with no TV selected). */
    public static void init(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new TVControler();
            instance.app = context.getApplicationContext();
        }
    }

    public static TVControler getTVControler() {
        return instance;
    }

    public void searchTV() {
        searching = true;
        found.putAll(tvs());
        main.removeCallbacks(report);
        main.post(report);
    }

    public void stopSearch() {
        searching = false;
        main.removeCallbacks(report);
    }

    public void setCallBack(ITVControlerCallbak callBack) {
        callback = callBack;
        if (searching && callBack != null) {
            main.removeCallbacks(report);
            main.post(report);
        }
    }

    public boolean selectTV(String ip) {
        if (!found.containsKey(ip)) {
            return false;
        }
        current = ip;
        sent(ip, "select");
        return true;
    }

    /** "ip,name" of the selected TV, or null. */
    public String getCurrentTV() {
        return current == null ? null : current + "," + found.get(current);
    }

    public void doCommand(COMMAND_TYPE command) {
        sent(current, "key " + command);
    }

    public void doInstall(String code, final String filePath) {
        final File apk = new File(filePath);
        sent(current, "install " + filePath + " (" + apk.length() + " bytes) code=" + code);
        final int result = current != null && apk.isFile() ? 0 : -1;
        main.post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.installResult(filePath, result);
                }
            }
        });
    }

    public void doStartActivity(String pkg, String cls) {
        start(false, pkg, cls);
    }

    public void doStartService(String pkg, String cls) {
        start(true, pkg, cls);
    }

    private void start(final boolean service, final String pkg, final String cls) {
        sent(current, "start " + (service ? "service " : "activity ") + pkg + "/" + cls);
        // the TV helper starts where it is installed: where the TV stand-in answers on ctdpad.tv.port
        int answer = -1;
        if (current != null) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(current, Integer.getInteger("ctdpad.tv.port", 9988)), 1000);
                answer = 0;
            } catch (IOException e) {
                // not there
            }
        }
        final int result = answer;
        main.post(new Runnable() {
            public void run() {
                if (callback != null && service) {
                    callback.startServiceResult(pkg, cls, result);
                } else if (callback != null) {
                    callback.startActivityResult(pkg, cls, result);
                }
            }
        });
    }
}
