/* Stand-in (stubs/) for the host phone app's storage scanner factory. */
package tmsdk.common.tcc;

import tcs.ScanConfig;
import tcs.ScanListeners;

public class SdcardScannerFactory {
    public static QSdcardScanner getQSdcardScanner(long id, ScanListeners.OnFoundListener listener, ScanConfig config) {
        return new QSdcardScanner((int) id, listener, config);
    }
}
