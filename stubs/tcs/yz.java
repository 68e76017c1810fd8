/* Stand-in (stubs/) for the host phone app's statistics under its short name. */
package tcs;

import meri.pluginsdk.PluginContext;

public class yz {
    public static void c(PluginContext context, int id, int type) {
        StatisticsUtil.report(context, id, type);
    }
}
