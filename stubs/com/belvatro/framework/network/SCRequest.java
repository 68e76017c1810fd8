/* Stand-in (stubs/) for the host app's network layer: POSTs {"id": <request id>, <params>} as JSON to the request
   server (system property ctdpad.server.url) and parses the answer with Gson into the caller's type. */
package com.belvatro.framework.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class SCRequest extends Request<Object> {
    public static final String DEFAULT_URL = "http://127.0.0.1:18080/";
    private static final Gson GSON = new Gson();
    private final Map<String, Object> body = new LinkedHashMap<String, Object>();
    private final Class<?> type;
    private final Response.Listener<Object> listener;

    @SuppressWarnings("unchecked")
    public <T extends GsonEntity> SCRequest(String id, Class<T> type, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, System.getProperty("ctdpad.server.url", DEFAULT_URL), errorListener);
        this.type = type;
        this.listener = (Response.Listener<Object>) (Response.Listener<?>) listener;
        body.put("id", id);
        setShouldCache(false);
    }

    /** A request whose answer is not read (the two host flags change nothing here). */
    public SCRequest(String id, boolean flag1, boolean flag2, Response.ErrorListener errorListener) {
        this(id, null, null, errorListener);
    }

    public void addParam(String key, Object value) {
        body.put(key, value);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    /** An answer whose "ret" is not 0, or that is not JSON, is an error: RequestException. */
    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            if (json.has("ret") && json.get("ret").getAsInt() != 0) {
                return Response.error(new RequestException(text));
            }
            return Response.success(type == null ? null : GSON.fromJson(json, type), null);
        } catch (Exception e) {
            return Response.error(new RequestException(e));
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
