/* Stand-in (stubs/) for the mars.tvcontroler TV SDK: the projection factory. */
package mars.tvcontroler.Native;

import android.content.Context;

public class TVProjectionFactory {
    public static TVProjection getTVProjection(Context context, ITVProjectionCallback callback) {
        return TVProjection.getTVProjection(context, callback);
    }
}
