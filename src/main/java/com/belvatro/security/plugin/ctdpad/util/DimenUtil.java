/*
 * Screen sizes in pixels come from the given context's display metrics, and dp conversion goes
 * through DensityUtil.dpToPx with its rounding.
 */
package com.belvatro.security.plugin.ctdpad.util;

import android.content.Context;

public class DimenUtil {

    public static int dpToPx(Context context, float dp) {
        return DensityUtil.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
