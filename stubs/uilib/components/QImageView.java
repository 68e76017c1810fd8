/* Stand-in (stubs/) for the host phone app's widget library: a plain ImageView. */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class QImageView extends ImageView {

    public QImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
