/* Stand-in (stubs/) for the renamed HTTP client library DownloadService uses: a GET request (URL and headers) and its builder a_2. */
package b;

import java.util.LinkedHashMap;
import java.util.Map;

public class x {
    final String url;
    final Map<String, String> headers;

    x(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public static class a_2 {
        private String url;
        private final Map<String, String> headers = new LinkedHashMap<String, String>();

        /** Sets the URL. */
        public a_2 bi(String url) {
            this.url = url;
            return this;
        }

        /** Sets a header, e.g. Range. */
        public a_2 r(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /** Builds the request. */
        public x DD() {
            return new x(url, new LinkedHashMap<String, String>(headers));
        }
    }
}
