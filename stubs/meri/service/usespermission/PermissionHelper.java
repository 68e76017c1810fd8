/* Stand-in (stubs/) for the host phone app's permission service: 1 when every permission is granted, else asks for them and returns 0. */
package meri.service.usespermission;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionHelper {
    public static int checkPermissions(Activity activity, int requestCode, String[] permissions) {
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(permissions, requestCode);
                return 0;
            }
        }
        return 1;
    }
}
