/* Stand-in (stubs/) for the host phone app's image loader: receives a loaded bitmap. */
package tcs;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ImageTarget {
    void onPrepareLoad(Drawable placeholder);

    void onBitmapLoaded(Bitmap bitmap);

    void onBitmapFailed(Drawable placeholder);
}
