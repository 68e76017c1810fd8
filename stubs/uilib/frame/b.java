/* Stand-in (stubs/) for the host phone app's plug-in framework: the page frame under its short name. */
package uilib.frame;

import android.content.Context;

public abstract class b extends PageFrame {
    public b(Context context) {
        super(context);
    }
}
