/* Stand-in (stubs/) for the host phone app's plug-in framework: a page whose content is a layout resource. */
package uilib.frame;

import android.content.Context;

public class BaseLayoutPage extends BasePage {
    public BaseLayoutPage(Context context, int layoutId) {
        super(context, layoutId);
    }
}
