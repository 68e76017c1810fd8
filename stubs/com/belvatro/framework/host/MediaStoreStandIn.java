/* Stand-in (stubs/) for the host phone's media store (the provider of authority "media"): answers the Images,
   Audio and Video queries from the files on external storage, walking the folder at each query, through an
   in-memory SQLite table so selection, arguments and order work as given. Title is the file name; audio
   length comes from the file (javax.sound: WAV, AIFF, AU); artist is MediaStore's "<unknown>". */
package com.belvatro.framework.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table media(_id integer primary key, _data, _display_name, mime_type, date_modified integer,"
                + " bucket_display_name, title, artist, duration integer)");
        return true;
    }

    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        db.delete("media", null, null);
        // content://media/external/images/media holds the image/ files, .../audio/media the audio/ ones.
        add(db, Environment.getExternalStorageDirectory(), uri.getPathSegments().get(1).replaceFirst("s?$", "/"));
        Cursor c = db.query("media", projection, selection, args, null, null, sortOrder);
        c.getCount(); // reads the rows now, before the next query refills the table
        return c;
    }

    private static void add(SQLiteDatabase db, File dir, String kind) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            String mime = URLConnection.guessContentTypeFromName(f.getName());
            if (f.isDirectory()) {
                add(db, f, kind);
            } else if (mime != null && mime.startsWith(kind)) {
                ContentValues v = new ContentValues();
                v.put("_data", f.getAbsolutePath());
                v.put("_display_name", f.getName());
                v.put("mime_type", mime);
                v.put("date_modified", f.lastModified() / 1000);
                v.put("bucket_display_name", dir.getName());
                v.put("title", f.getName().replaceFirst("\\.[^.]*$", ""));
                if (kind.equals("audio/")) {
                    v.put("artist", MediaStore.UNKNOWN_STRING);
                    v.put("duration", duration(f));
                }
                db.insert("media", null, v);
            }
        }
    }

    private static Long duration(File f) {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(f);
            return (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gives null for every Uri in this stub, whereas Android's media provider returns a MIME type
     * for its media Uris.
     */
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Stores nothing and returns null, unlike Android's media store, which adds the row and
     * returns its new Uri; delete and update below likewise change no rows and report 0.
     */
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
