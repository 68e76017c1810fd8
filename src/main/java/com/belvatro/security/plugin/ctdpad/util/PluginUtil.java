/*
 * Further names for DensityUtil.dpToPx and DensityUtil.report, with the same rounding and the same
 * report arguments.
 */
package com.belvatro.security.plugin.ctdpad.util;

import android.content.Context;

public class PluginUtil {

    public static int dip2px(Context context, float dp) {
        return DensityUtil.dpToPx(context, dp);
    }

    public static void reportAction(int id) {
        DensityUtil.report(id);
    }
}
