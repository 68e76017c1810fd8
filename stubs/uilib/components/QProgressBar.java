/* Stand-in (stubs/) for the host phone app's widget library: a horizontal progress bar. */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class QProgressBar extends ProgressBar {

    public QProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal);
    }
}
