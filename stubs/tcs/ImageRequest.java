/* Stand-in (stubs/) for the host phone app's image loader: one load, set on a view or handed to a target on the main thread. */
package tcs;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

public class ImageRequest {

    /** The newest request per view, so a recycled row shows only its own image. Main thread only. */
    private static final Map<ImageView, ImageRequest> LATEST = new WeakHashMap<ImageView, ImageRequest>();

    private final ImageLoader loader;
    private final Uri uri;
    private int width;
    private int height;
    private Drawable placeholder;

    ImageRequest(ImageLoader loader, Uri uri) {
        this.loader = loader;
        this.uri = uri;
    }

    public ImageRequest resize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ImageRequest placeholder(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public void into(final ImageView view) {
        LATEST.put(view, this);
        into(new ImageTarget() {
            public void onPrepareLoad(Drawable d) {
                view.setImageDrawable(d);
            }

            public void onBitmapLoaded(Bitmap bitmap) {
                if (LATEST.get(view) == ImageRequest.this) {
                    view.setImageBitmap(bitmap);
                }
            }

            public void onBitmapFailed(Drawable d) {
            }
        }, false);
    }

    public void into(final ImageTarget target, boolean unused) {
        target.onPrepareLoad(placeholder);
        final Handler main = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = loader.decode(uri);
                    if (bitmap != null && width > 0 && height > 0) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    }
                } catch (Exception e) {
                    System.err.println("ImageLoader: " + uri + ": " + e);
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    public void run() {
                        if (result != null) {
                            target.onBitmapLoaded(result);
                        } else {
                            target.onBitmapFailed(placeholder);
                        }
                    }
                });
            }
        }, "ImageLoader");
        worker.setDaemon(true);
        worker.start();
    }
}
