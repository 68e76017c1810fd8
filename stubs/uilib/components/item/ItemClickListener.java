/* Stand-in (stubs/) for the host phone app's widget library: a page's handler for clicks on list items. */
package uilib.components.item;

import tcs.ListItem;
import tcs.ListItemModel;

public interface ItemClickListener extends ItemView<ListItemModel> {

    default void onItemClick(ListItemModel item, int position) {
        onItemClick((ListItem) item, position);
    }

    default void onItemClick(ListItem item, int position) {
    }
}
