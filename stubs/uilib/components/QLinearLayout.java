/* Stand-in (stubs/) for the host phone app's widget library: a plain LinearLayout. */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class QLinearLayout extends LinearLayout {

    public QLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
