/* Stand-in (stubs/) for the host phone app's storage scanner: walks the given folder and reports each file whose extension a filter names. */
package tmsdk.common.tcc;

import java.io.File;
import java.util.Locale;

import tcs.ScanConfig;
import tcs.ScanFilter;
import tcs.ScanListeners;

public class QSdcardScanner {
    private final int id;
    private final ScanListeners.OnFoundListener listener;
    private final ScanConfig config;
    private volatile boolean cancelled;

    QSdcardScanner(int id, ScanListeners.OnFoundListener listener, ScanConfig config) {
        this.id = id;
        this.listener = listener;
        this.config = config;
    }

    public void startScan(String path) {
        walk(new File(path));
    }

    private void walk(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (cancelled) return;
            if (f.isDirectory()) walk(f);
            else if (matches(f.getName())) listener.onFound(id, new QFile(f.getAbsolutePath()));
        }
    }

    private boolean matches(String name) {
        String n = name.toLowerCase(Locale.ENGLISH);
        for (ScanFilter filter : config.filters)
            for (String ext : filter.exts)
                if (n.endsWith("." + ext.toLowerCase(Locale.ENGLISH))) return true;
        return false;
    }

    public void cancleScan() {
        cancelled = true;
    }

    public void release() {
    }
}
