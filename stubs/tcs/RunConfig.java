/* Stand-in (stubs/) for the host phone app's scan settings under another name. */
package tcs;

import java.util.List;

public class RunConfig extends ScanConfig {
    public final List<ScanFilter> rules = filters;
}
