/* Stand-in (stubs/) for the host phone app's screen helpers: another name for DensityUtil. */
package tcs;

import android.content.Context;

public class ScreenUtil {

    public static int dip2px(Context context, float dip) {
        return DensityUtil.dipToPx(context, dip);
    }
}
