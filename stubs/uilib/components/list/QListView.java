/* Stand-in (stubs/) for the host phone app's widget library: a list view. It keeps its own scroll listener and hands
   scroll events on to the one a page sets, so setting one does not call it at once (AbsListView would). */
package uilib.components.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class QListView extends ListView {
    private OnScrollListener pageListener;

    public QListView(Context context) {
        super(context);
        forward();
    }

    public QListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        forward();
    }

    private void forward() {
        super.setOnScrollListener(new OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int state) {
                if (pageListener != null) pageListener.onScrollStateChanged(view, state);
            }

            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (pageListener != null) pageListener.onScroll(view, first, visible, total);
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        pageListener = l;
    }

    public void onDestroy() {
        setAdapter(null);
    }
}
