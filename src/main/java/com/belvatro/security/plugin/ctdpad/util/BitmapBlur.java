/*
 * blur scales the source to a mutable ARGB copy. boxPass then averages along rows from pix into
 * tmp and along columns from tmp back into pix, which is written back. A radius under 1 returns
 * the scaled copy unblurred.
 */
package com.belvatro.security.plugin.ctdpad.util;

import android.graphics.Bitmap;

public class BitmapBlur {

    /** Scales the bitmap by scale, then blurs it with a box blur of the given radius, across and down. */
    public static Bitmap blur(Bitmap src, float scale, int radius) {
        // Rounded and at least 1: a 100 by 40 bitmap at scale 0.1 becomes 10 by 4.
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        Bitmap out = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return out;
        }
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        out.getPixels(pix, 0, w, 0, 0, w, h);
        boxPass(pix, tmp, w, h, radius, 1, w);
        // The column pass swaps the roles: n = h pixels that lie w apart, and m = w lines that lie
        // 1 apart.
        boxPass(tmp, pix, h, w, radius, w, 1);
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    // Averages each of n pixels of each of the m lines with its neighbours within radius along the line.
    private static void boxPass(int[] in, int[] out, int n, int m, int radius, int step, int lineStep) {
        for (int line = 0; line < m; line++) {
            int base = line * lineStep;
            for (int i = 0; i < n; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // Near an edge the window is cut off and count shrinks: with radius 2, pixel 0
                // averages pixels 0 to 2 only.
                for (int k = Math.max(0, i - radius); k <= Math.min(n - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                out[base + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
    }
}
