/* Stand-in (stubs/) for the host phone app's list library: makes the row view for an item; a page overrides one of the create methods. */
package uilib.components.list;

import android.view.View;

import tcs.ListItem;
import tcs.ListItemModel;

public abstract class ListExtension {

    public View createItemView(ListItemModel item) {
        return item instanceof ListItem ? createItemView((ListItem) item) : null;
    }

    public View createItemView(ListItem item) {
        return createView(item);
    }

    public View createView(ListItem item) {
        return null;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType() {
        return 0;
    }
}
