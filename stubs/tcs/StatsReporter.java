/* Stand-in (stubs/) for the host phone app's statistics under another name. */
package tcs;

import meri.pluginsdk.PluginContext;

public class StatsReporter {
    public static void report(PluginContext context, int id, int type) {
        StatisticsUtil.report(context, id, type);
    }
}
