/* Stand-in (stubs/) for the host phone app's screen helpers: screen size. */
package tcs;

import android.content.Context;

public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
