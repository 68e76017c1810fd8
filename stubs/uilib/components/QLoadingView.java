/* Stand-in (stubs/) for the host phone app's widget library: a spinning loading indicator. */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class QLoadingView extends ProgressBar {

    public QLoadingView(Context context, int style) {
        super(context);
    }

    public QLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRotationAnimation() {
        setVisibility(VISIBLE);
    }

    public void stopRotationAnimation() {
        setVisibility(GONE);
    }
}
