/* Stand-in (stubs/) for the renamed HTTP client library DownloadService uses: the callback of a call, run on the call's thread. */
package b;

import java.io.IOException;

public interface f {
    /** The request failed (no connection, or an HTTP error status). */
    void a(e call, IOException error);

    /** The answer arrived; its body is read from the callback. */
    void a(e call, z response) throws IOException;
}
