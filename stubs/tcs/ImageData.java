/* Stand-in (stubs/) for the host phone app's list library: a row image, a placeholder until its URI loads. */
package tcs;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public class ImageData {

    private final Drawable placeholder;
    private Uri imageUri;

    public ImageData(Drawable placeholder, Uri imageUri) {
        this.placeholder = placeholder;
        this.imageUri = imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public Drawable getPlaceholder() {
        return placeholder;
    }
}
