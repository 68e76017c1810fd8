/* Stand-in (stubs/) for the host phone app's plug-in framework: the frame (title bar) a page shows above its content. */
package uilib.frame;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public abstract class PageFrame {
    protected Context mContext;

    public PageFrame(Context context) {
        mContext = context;
    }

    public abstract View getPageView();

    public void attachActivity(Activity activity) {
    }
}
