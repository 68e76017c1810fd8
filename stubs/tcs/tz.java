/* Stand-in (stubs/) for the host phone app's network helper under its short name. */
package tcs;

public class tz {
    public static boolean Qj() {
        return NetworkUtil.isNetworkAvailable();
    }
}
