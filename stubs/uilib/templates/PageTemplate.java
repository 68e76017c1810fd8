/* Stand-in (stubs/) for the host phone app's plug-in framework: a page frame that lays out its own page view. */
package uilib.templates;

import android.content.Context;

import uilib.frame.PageFrame;

public abstract class PageTemplate extends PageFrame {
    protected String title;
    protected int pageMode;
    protected PageView.DrawCallBackListener drawCallBackListener;

    public PageTemplate(Context context, String title) {
        super(context);
        this.title = title;
    }
}
