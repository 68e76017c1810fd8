/* Stand-in (stubs/) for the host phone app's plug-in framework: the title bar template under its short name. */
package uilib.templates;

import android.content.Context;

public class d extends TitleBarTemplate {
    public d(Context context, String title) {
        super(context, title);
    }
}
