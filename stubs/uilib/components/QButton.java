/* Stand-in (stubs/) for the host phone app's widget library: a plain Button. */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class QButton extends Button {

    public QButton(Context context) {
        super(context);
    }

    public QButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The host's button styles differ only in colours; this stand-in keeps the platform look. */
    public void setButtonByType(int type) {
    }
}
