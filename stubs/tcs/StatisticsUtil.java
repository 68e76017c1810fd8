/* Stand-in (stubs/) for the host phone app's statistics: prints each report (id, value, type) instead of sending it. */
package tcs;

import android.content.Context;

public class StatisticsUtil {
    public static void reportValue(Context context, int id, String value, int type) {
        System.out.println("[stats] " + id + (value == null ? "" : " value=" + value) + " type=" + type);
    }

    public static void reportEventValue(Context context, int id, String value, int type) {
        reportValue(context, id, value, type);
    }

    public static void report(Context context, int id, int type) {
        reportValue(context, id, null, type);
    }

    public static void reportAction(Context context, int id, int type) {
        report(context, id, type);
    }

    public static void reportCount(Context context, int id, int type) {
        report(context, id, type);
    }

    public static void reportEvent(Context context, int id, int type) {
        report(context, id, type);
    }
}
