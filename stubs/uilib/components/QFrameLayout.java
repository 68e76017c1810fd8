/* Stand-in (stubs/) for the host phone app's widget library: a plain FrameLayout. */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class QFrameLayout extends FrameLayout {

    public QFrameLayout(Context context) {
        super(context);
    }

    public QFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
