/* Stand-in (stubs/) for the renamed HTTP client library DownloadService uses: a call, run on its own thread over HttpURLConnection. */
package b;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class e {
    private final x request;

    e(x request) {
        this.request = request;
    }

    /** Runs the GET in the background and gives the answer (or the failure) to the callback. */
    public void a(final f callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                z response;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
                    for (Map.Entry<String, String> h : request.headers.entrySet()) {
                        conn.setRequestProperty(h.getKey(), h.getValue());
                    }
                    response = new z(conn.getInputStream(), conn.getContentLengthLong());
                } catch (IOException err) {
                    callback.a(e.this, err);
                    return;
                }
                try {
                    callback.a(e.this, response);
                } catch (IOException err) {
                    err.printStackTrace();
                }
            }
        }, "b.e " + request.url).start();
    }
}
