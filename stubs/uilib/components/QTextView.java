/* Stand-in (stubs/) for the host phone app's widget library: a plain TextView. */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class QTextView extends TextView {

    public QTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
