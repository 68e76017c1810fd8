/* Stand-in (stubs/) for the host phone app's widget library: a list view. */
package uilib.components.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class QListView extends ListView {

    public QListView(Context context) {
        super(context);
    }

    public QListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onDestroy() {
        setAdapter(null);
    }
}
