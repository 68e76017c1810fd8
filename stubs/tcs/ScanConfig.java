/* Stand-in (stubs/) for the host phone app's scan settings: the filters a scan applies. */
package tcs;

import java.util.ArrayList;
import java.util.List;

public class ScanConfig {
    public final List<ScanFilter> filters = new ArrayList<ScanFilter>();
}
