/* Stand-in (stubs/) for the maker's request server, on loopback: answers each POSTed request {"id": ...} from
   <dataDir>/<id>.json ("{server}" there becomes this server's address; "2007" picks its hotlist page and
   upgradelist from appstore.apps), serves the other files of dataDir on GET (printing each; "Range: bytes=N-" gets 206 and the bytes from N), and records every body it is sent.
   A missing <id>.json gives the error answer {"ret":-1}. main(port, dataDir): defaults 18080, stubs/data/server. */
package com.belvatro.framework.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RequestServerStandIn {
    public static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;
    private static File dir;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
                new File(args.length > 1 ? args[1] : "stubs/data/server"));
    }

    public static synchronized void start(int port, File dataDir) throws IOException {
        dir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        System.out.println("RequestServerStandIn: http://127.0.0.1:" + port + "/ data " + dataDir);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        int code = 200;
        if ("POST".equals(ex.getRequestMethod())) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            RECEIVED.add(body);
            System.out.println("RequestServerStandIn received: " + body);
            out = reply(JsonParser.parseString(body).getAsJsonObject()).getBytes(StandardCharsets.UTF_8);
        } else {
            File f = new File(dir, ex.getRequestURI().getPath());
            out = f.isFile() && !"HEAD".equals(ex.getRequestMethod()) ? Files.readAllBytes(f.toPath()) : new byte[0];
            code = f.isFile() ? 200 : 404;
            String range = ex.getRequestHeaders().getFirst("Range");
            // Only the open-ended form bytes=N- is served partially. For a 1000-byte file,
            // bytes=400- gives 206, Content-Range bytes 400-999/1000 and 600 bytes; any other
            // Range gets the whole file with 200.
            if (code == 200 && "GET".equals(ex.getRequestMethod()) && range != null && range.matches("bytes=\\d+-")) {
                // a resumed download: the bytes from N
                int from = Integer.parseInt(range.substring(6, range.length() - 1));
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (out.length - 1) + "/" + out.length);
                out = Arrays.copyOfRange(out, from, out.length);
                code = 206;
            }
            System.out.println("RequestServerStandIn: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + code
                    + (range != null ? " " + range : ""));
            type = URLConnection.guessContentTypeFromName(f.getName());
        }
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        // A length of -1 tells HttpServer there is no body, which covers the 404, HEAD and
        // empty-file answers.
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static String reply(JsonObject req) throws IOException {
        String id = req.get("id").getAsString();
        File f = new File(dir, id + ".json");
        if (!f.isFile()) {
            return "{\"ret\":-1,\"msg\":\"no data for request " + id + "\"}";
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        JsonObject ans = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)
                .replace("{server}", base)).getAsJsonObject();
        JsonObject store = ans.getAsJsonObject("appstore");
        JsonElement asked = req.has("request") ? req.getAsJsonObject("request").get("appstore") : null;
        if (store != null && asked != null) {
            pickApps(store, asked.getAsJsonObject());
        }
        return ans.toString();
    }

    /** hotlist: up to as_num apps with as_id >= as_start; upgradelist: apps of applist with a higher as_vcode. */
    private static void pickApps(JsonObject store, JsonObject asked) {
        // The catalogue is taken out of the answer, so the client sees only the lists built below;
        // a request that asks for neither list gets no app data at all.
        JsonArray apps = store.remove("apps").getAsJsonArray();
        if (asked.has("hotlist")) {
            JsonObject page = asked.getAsJsonObject("hotlist");
            int start = page.get("as_start").getAsInt(), num = page.get("as_num").getAsInt();
            JsonArray list = new JsonArray();
            for (JsonElement app : apps) {
                // The hotlist goes in file order, not sorted by id. With as_start 3 and as_num 2,
                // apps with ids 1, 5, 3, 7 yield 5 and 3.
                if (list.size() < num && app.getAsJsonObject().get("as_id").getAsInt() >= start) {
                    list.add(app);
                }
            }
            store.add("hotlist", list);
        }
        if (asked.has("applist")) {
            JsonArray list = new JsonArray();
            for (JsonElement q : asked.getAsJsonArray("applist")) {
                for (JsonElement app : apps) {
                    JsonObject a = app.getAsJsonObject(), p = q.getAsJsonObject();
                    if (a.get("as_pname").getAsString().equals(p.get("as_pname").getAsString())
                            && a.get("as_vcode").getAsInt() > p.get("as_vcode").getAsInt()) {
                        list.add(app);
                    }
                }
            }
            store.add("upgradelist", list);
        }
    }
}
