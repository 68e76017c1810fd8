/* Stand-in (stubs/) for the host app's network layer: an error answer of the request server (given to the ErrorListener). */
package com.belvatro.framework.network;

import com.android.volley.VolleyError;

public class RequestException extends VolleyError {
    public RequestException(String message) {
        super(message);
    }

    public RequestException(Throwable cause) {
        super(cause);
    }
}
