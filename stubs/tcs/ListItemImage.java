/* Stand-in (stubs/) for the host phone app's list library: another name for ImageData. */
package tcs;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public class ListItemImage extends ImageData {

    public ListItemImage(Drawable placeholder, Uri imageUri) {
        super(placeholder, imageUri);
    }
}
