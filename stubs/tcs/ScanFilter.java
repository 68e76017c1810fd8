/* Stand-in (stubs/) for the host phone app's scan filter: the file extensions a scan reports. */
package tcs;

public class ScanFilter {
    public final String[] exts;

    public ScanFilter(int type, String path, String[] exts) {
        this.exts = exts;
    }
}
