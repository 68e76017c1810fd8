/* Stand-in (stubs/) for the host phone app's list library: another name for ListAdapter. */
package uilib.components.list;

import android.content.Context;

import java.util.List;

import tcs.ListItemModel;

public class ItemListAdapter extends ListAdapter {

    public ItemListAdapter(Context context, List<? extends ListItemModel> items, ListExtension extension) {
        super(context, items, extension);
    }
}
