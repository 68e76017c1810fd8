/* Stand-in (stubs/) for the host phone app's plug-in SDK: what the host hands a foreground plug-in. */
package meri.pluginsdk;

import android.content.Context;

public class PluginEnvironment {
    public final Context context;

    public PluginEnvironment(Context context) {
        this.context = context;
    }
}
