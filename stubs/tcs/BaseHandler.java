/* Stand-in (stubs/) for the host phone app's page library: a Handler on the main thread. */
package tcs;

import android.os.Handler;
import android.os.Looper;

public class BaseHandler extends Handler {
    public BaseHandler() {
        super(Looper.getMainLooper());
    }
}
