/* Stand-in (stubs/) for the host app's network layer: one Volley queue (no cache) that sends SCRequests. */
package com.belvatro.framework.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import meri.pluginsdk.PluginEnvironment;

public class RequestManager {
    private static RequestManager instance;
    private final RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));

    /**
     * The Context is ignored in this stub. Only the first call creates and starts the queue, and
     * getInstance returns null before that.
     */
    public static synchronized void Init(Context context) {
        if (instance == null) {
            instance = new RequestManager();
            instance.queue.start();
        }
    }

    public static void Init(PluginEnvironment environment) {
        Init(environment.context);
    }

    public static RequestManager getInstance() {
        return instance;
    }

    public void submitRequest(SCRequest request) throws RequestException {
        queue.add(request);
    }
}
