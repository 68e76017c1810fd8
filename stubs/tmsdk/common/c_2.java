/* Stand-in (stubs/) for the host phone app's plug-in service base: an android Service the host runs in its own process (z = create with the host context, m = start with the intent). */
package tmsdk.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class c_2 extends Service {
    public void z(Context context) {
        if (getBaseContext() == null) attachBaseContext(context);
    }

    public void m(Intent intent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
