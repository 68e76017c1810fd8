/* Stand-in (stubs/) for the host phone app's plug-in framework: the layout a page template draws into. */
package uilib.templates;

import android.content.Context;
import android.widget.RelativeLayout;

public class PageView extends RelativeLayout {
    public interface DrawCallBackListener {
    }

    public PageView(Context context) {
        super(context);
    }

    public void setDrawCallBackListener(DrawCallBackListener listener) {
    }

    public void setPageInitDone(boolean done) {
        setVisibility(done ? VISIBLE : INVISIBLE);
    }
}
