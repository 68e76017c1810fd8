/* Stand-in (stubs/) for the host phone app's screen helpers: dp to pixels. */
package tcs;

import android.content.Context;

public class DensityUtil {

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
