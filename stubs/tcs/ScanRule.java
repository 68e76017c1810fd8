/* Stand-in (stubs/) for the host phone app's scan filter under another name. */
package tcs;

public class ScanRule extends ScanFilter {
    public ScanRule(int type, String path, String[] exts) {
        super(type, path, exts);
    }
}
