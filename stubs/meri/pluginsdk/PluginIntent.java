/* Stand-in (stubs/) for the host phone app's plug-in SDK: an Intent naming a plug-in page by id. */
package meri.pluginsdk;

import android.content.Intent;

public class PluginIntent extends Intent {
    private final int pageId;

    public PluginIntent(int pageId) {
        this.pageId = pageId;
    }

    public int getPageId() {
        return pageId;
    }
}
