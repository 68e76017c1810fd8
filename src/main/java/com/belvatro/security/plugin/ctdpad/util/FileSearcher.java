/*
 * One shared instance does the walk. startSearch clears the stop flag, then runs search either on
 * a new thread or on the caller's thread, in which case it returns only when the walk is done.
 * Found files leave as messages, so the handler's receiver reads them on the handler's own thread.
 * hasExtension is also used by VideoSearchService.
 */
package com.belvatro.security.plugin.ctdpad.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.Locale;

/**
 * Walks the phone's external storage for junk files (temporary, log, backup and apk files) and
 * posts each one found to the handler as what 10001 with its path under "file".
 */
public class FileSearcher {

    private static final String[] JUNK = {".tmp", ".temp", ".log", ".bak", ".apk"};
    private static FileSearcher instance;
    /**
     * Volatile, as stopSearch may run on a different thread than the walk.
     */
    private volatile boolean stopped;

    public static synchronized FileSearcher getInstance() {
        if (instance == null) {
            instance = new FileSearcher();
        }
        return instance;
    }

    /** maxDepth: folder levels below the storage root; async: walk on a new thread. */
    public void startSearch(Context context, final int maxDepth, final boolean skipHidden,
            final Handler handler, boolean async) {
        // Cleared first so an earlier stop doesn't end this search; the instance is shared, so two
        // searches at once share one flag.
        stopped = false;
        final File root = Environment.getExternalStorageDirectory();
        Runnable walk = new Runnable() {
            @Override
            public void run() {
                search(root, maxDepth, skipHidden, handler);
            }
        };
        if (async) {
            new Thread(walk).start();
        } else {
            walk.run();
        }
    }

    public void stopSearch() {
        stopped = true;
    }

    private void search(File dir, int depth, boolean skipHidden, Handler handler) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (stopped) {
                return;
            }
            if (skipHidden && f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                // maxDepth 0 sees only files directly in the root, and 1 also those one folder
                // down; a negative value acts as 0.
                if (depth > 0) {
                    search(f, depth - 1, skipHidden, handler);
                }
            } else if (hasExtension(f.getName(), JUNK)) {
                Message msg = handler.obtainMessage(10001);
                Bundle data = new Bundle();
                data.putString("file", f.getAbsolutePath());
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }
    }

    /** Whether the file name ends with one of the extensions, in any case. */
    public static boolean hasExtension(String name, String[] extensions) {
        // Lower-cased with US rules, so "OLD.LOG" matches ".log"; the extensions given must be
        // lower case.
        String lower = name.toLowerCase(Locale.US);
        for (String ext : extensions) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }
}
