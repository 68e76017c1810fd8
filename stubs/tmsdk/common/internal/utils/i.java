/* Stand-in (stubs/) for the host phone app's storage helper under its short name. */
package tmsdk.common.internal.utils;

public class i {
    public static boolean kt() {
        return StorageUtils.isSdcardMounted();
    }
}
