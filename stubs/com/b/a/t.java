/* Stand-in (stubs/) for the renamed image loader library (h = with, c = load, d = placeholder, s = resize,
   rJ = centerCrop, b = into): decodes the file, http(s) or content URI on a background thread and sets the
   bitmap on the view on the main thread; the view shows the placeholder until then. */
package com.b.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class t {
    /** The last request made for each view; an older one finishing later sets nothing. */
    private static final Map<ImageView, t> LATEST = new WeakHashMap<ImageView, t>();
    private final Context context;
    private Uri uri;
    private Drawable placeholder;
    private int width, height;
    private boolean crop;

    private t(Context context) {
        this.context = context;
    }

    public static t h(Context context) {
        return new t(context);
    }

    public t c(Uri uri) {
        this.uri = uri;
        return this;
    }

    public t d(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public t s(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public t rJ() {
        crop = true;
        return this;
    }

    public void b(final ImageView view) {
        synchronized (LATEST) {
            LATEST.put(view, this);
        }
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode();
                if (bitmap == null) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (LATEST) {
                            if (LATEST.get(view) != t.this) {
                                return;
                            }
                        }
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        }, "com.b.a.t " + uri).start();
    }

    private Bitmap decode() {
        try (InputStream in = "content".equals(uri.getScheme()) ? context.getContentResolver().openInputStream(uri)
                : new URL(uri.toString()).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null || width <= 0 || height <= 0) {
                return bitmap;
            }
            if (crop) {
                float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                int w = Math.min(bitmap.getWidth(), Math.round(width / scale));
                int h = Math.min(bitmap.getHeight(), Math.round(height / scale));
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
            }
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (Exception e) {
            return null;
        }
    }
}
