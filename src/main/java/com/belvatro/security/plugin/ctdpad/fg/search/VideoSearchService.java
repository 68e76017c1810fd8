/*
 * m, after its superclass call, clears the stop flag and starts a thread that walks external
 * storage depth-first with search. Each file with a video extension goes to found, which gathers
 * its details and calls onVideoFound, and the end of the walk calls onSearchFinished. Both
 * callbacks run on that thread, so setSearchCallback must come before m.
 */
package com.belvatro.security.plugin.ctdpad.fg.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.belvatro.security.plugin.ctdpad.util.FileSearcher;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Walks the phone's external storage for video files on its own thread and reports each through
 * the callback with its size, duration (ms) and a frame as thumbnail.
 */
public class VideoSearchService extends tmsdk.common.c_2 {

    public interface SearchCallback {
        void onVideoFound(String path, String name, long size, int duration, Bitmap thumbnail);

        void onSearchFinished(boolean isFinished);
    }

    private static final String[] VIDEO = {".mp4", ".m4v", ".3gp", ".mov", ".mkv", ".avi", ".flv", ".wmv", ".rmvb", ".ts", ".webm"};
    /**
     * Static, so stopSearch ends the walk of every instance, and each m clears it for all of them.
     */
    private static volatile boolean stopped;
    private SearchCallback callback;

    public void setSearchCallback(SearchCallback callback) {
        this.callback = callback;
    }

    public static void stopSearch() {
        stopped = true;
    }

    @Override
    public void m(Intent intent) {
        super.m(intent);
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                search(Environment.getExternalStorageDirectory());
                // True when the walk ran to the end, false when stopSearch cut it short.
                callback.onSearchFinished(!stopped);
            }
        }).start();
    }

    private void search(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Checked before each entry, so a stop ends the walk at any depth without finishing
            // the folder.
            if (stopped) {
                return;
            }
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                search(f);
            } else if (FileSearcher.hasExtension(f.getName(), VIDEO)) {
                found(f);
            }
        }
    }

    private void found(File f) {
        int duration = 0;
        Bitmap thumbnail = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A file the retriever can't read keeps duration 0 and no thumbnail; release runs in
            // every case.
            retriever.setDataSource(f.getAbsolutePath());
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (d != null) {
                duration = Integer.parseInt(d);
            }
            thumbnail = retriever.getFrameAtTime();
        } catch (Exception e) {
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        // With no duration from the retriever, the MP4 header is read instead; a file neither can
        // read is still reported, with duration 0.
        if (duration == 0) {
            duration = mp4Duration(f);
        }
        callback.onVideoFound(f.getAbsolutePath(), f.getName(), f.length(), duration, thumbnail);
    }

    /** Duration in ms from the movie header (moov/mvhd) of an MP4/MOV/3GP file, 0 if none. */
    static int mp4Duration(File f) {
        try {
            RandomAccessFile in = new RandomAccessFile(f, "r");
            try {
                // Each box starts with a 4-byte size and a 4-byte type; the loop needs room for
                // both.
                long pos = 0, end = in.length();
                while (pos + 8 <= end) {
                    in.seek(pos);
                    long size = in.readInt() & 0xffffffffL;
                    int type = in.readInt();
                    int header = 8;
                    // Size 1 puts a 64-bit size after the type, making the header 16 bytes; size 0
                    // means the box runs to the end of its container.
                    if (size == 1) {
                        size = in.readLong();
                        header = 16;
                    } else if (size == 0) {
                        size = end - pos;
                    }
                    // Such a size can't move pos forward, so 0 is returned instead of looping.
                    if (size < header) {
                        return 0;
                    }
                    if (type == 0x6d6f6f76) { // moov: look inside
                        // end narrows to the moov box, so the loop now walks its children.
                        end = pos + size;
                        pos += header;
                    } else if (type == 0x6d766864) { // mvhd
                        int version = in.readUnsignedByte();
                        // Skips 3 flag bytes and the creation and modification times, which take 8
                        // bytes each in version 1 and 4 in version 0.
                        in.skipBytes(3 + (version == 1 ? 16 : 8));
                        long scale = in.readInt() & 0xffffffffL;
                        long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                        // Timescale 600 and duration 36000 give 36000 * 1000 / 600 = 60000 ms.
                        return scale == 0 ? 0 : (int) (duration * 1000 / scale);
                    } else {
                        pos += size;
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
        }
        return 0;
    }
}
