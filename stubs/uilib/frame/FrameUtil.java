/* Stand-in (stubs/) for the host phone app's plug-in framework: window and drawable helpers for page frames. */
package uilib.frame;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class FrameUtil {
    public static boolean immersiveStatusBar = false;

    public static int getStatusBarHeight() {
        return 0;
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId, context.getTheme());
    }

    public static Drawable loadDrawable(Context context, int resId) {
        return getDrawable(context, resId);
    }
}
