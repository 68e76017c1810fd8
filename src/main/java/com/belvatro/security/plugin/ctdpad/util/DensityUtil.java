/*
 * Shared helpers for pixels, size and duration text, bitmap decoding and statistics. The second
 * and third names of each only call the first, so changing the first changes them all.
 */
package com.belvatro.security.plugin.ctdpad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belvatro.framework.base.PiInstance;

import java.util.Locale;

import tcs.StatisticsUtil;

public class DensityUtil {

    private static final String[] UNITS = {"B", "K", "M", "G", "T"};

    public static int dpToPx(Context context, float dp) {
        // Rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** Bytes as "512B", "1.5K", "12.5M": the last character is always the unit. */
    public static String formatSize(double bytes) {
        int i = 0;
        // Divides while the value rounded to tenths is 1024 or more, stopping at T: 1536 gives
        // 1.5K, and 1023.96 gives 1.0K rather than 1024B.
        while (i < UNITS.length - 1 && Math.round(bytes * 10) >= 10240) {
            bytes /= 1024;
            i++;
        }
        // Bytes show no decimal and other units always one, with a dot in any locale.
        return i == 0 ? Math.round(bytes) + UNITS[0] : String.format(Locale.US, "%.1f", bytes) + UNITS[i];
    }

    public static String formatBytes(double bytes) {
        return formatSize(bytes);
    }

    public static String formatFileSize(long bytes) {
        return formatSize(bytes);
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long ms) {
        // Negative times show 00:00 and seconds are cut, not rounded: 3,725,000 ms gives 1:02:05
        // and 65,999 ms gives 01:05.
        long s = Math.max(ms, 0) / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public static String formatTime(int ms) {
        return formatDuration(ms);
    }

    public static Bitmap decodeBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap loadBitmap(Context context, int resId) {
        return decodeBitmap(context, resId);
    }

    public static void report(int id) {
        StatisticsUtil.report(PiInstance.getPluginContext(508), id, 4);
    }

    public static void reportAction(int id) {
        report(id);
    }
}
