/* Stand-in (stubs/) for the host phone app's page library: one tab of a tab page, its title and its view. */
package tcs;

import uilib.components.item.ItemView;

public class TabInfo {
    private final String title;
    private final ItemView<?> view;

    public TabInfo(String title, ItemView<?> view) {
        this.title = title;
        this.view = view;
    }

    public String getTitle() {
        return title;
    }

    public ItemView<?> getView() {
        return view;
    }
}
