/* Stand-in (stubs/) for the renamed HTTP client library DownloadService uses (client): hands on to java.net.HttpURLConnection. */
package b;

public class u {
    /** A call for the request. */
    public e b(x request) {
        return new e(request);
    }
}
