/* Stand-in (stubs/) for the renamed HTTP client library DownloadService uses: an answer, which here is also its own body. */
package b;

import java.io.InputStream;

public class z {
    private final InputStream in;
    private final long length;

    z(InputStream in, long length) {
        this.in = in;
        this.length = length;
    }

    /** The body. */
    public z DG() {
        return this;
    }

    /** The body's stream. */
    public InputStream DL() {
        return in;
    }

    /** The body's length (-1 when unknown). */
    public long yU() {
        return length;
    }
}
