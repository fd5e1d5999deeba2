package suggestserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the finder's remote suggestion endpoints (hotels for the Booking source, videos for
 * the YouTube source), which can't be had. It listens on the loopback interface only and answers
 * each signed GET from the query it carries and the data file it ships
 * (stubs/suggestserver/suggestions.json):
 * <ul>
 *   <li>GET /booking?query=...: the hotels whose name or city contains the query, as a JSON list.</li>
 *   <li>GET /youtube?query=...&amp;count=n: {"code":200,"result":[...]} with at most n videos whose
 *   title contains the query.</li>
 * </ul>
 * A request without a "sign" parameter gets 403.
 */
public final class SuggestServer {
    private final JSONObject data;
    private HttpServer server;

    public SuggestServer() throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File("stubs/suggestserver/suggestions.json").toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Bad suggestions.json", e);
        }
    }

    /** Starts on a free loopback port. */
    public SuggestServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The base URL, e.g. http://127.0.0.1:41234/; the sources' endpoints are it plus "booking" or "youtube". */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String needle = params.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        try {
            if (!params.containsKey("sign")) {
                reply(exchange, 403, new JSONObject().put("error", "unsigned"));
            } else if (exchange.getRequestURI().getPath().equals("/booking")) {
                reply(exchange, 200, matching(data.getJSONArray("hotels"), needle, Integer.MAX_VALUE, "name", "city"));
            } else if (exchange.getRequestURI().getPath().equals("/youtube")) {
                int count = Integer.parseInt(params.getOrDefault("count", "10"));
                reply(exchange, 200, new JSONObject().put("code", 200).put("result", matching(data.getJSONArray("videos"), needle, count, "title")));
            } else {
                reply(exchange, 404, new JSONObject().put("error", "unknown path"));
            }
        } catch (JSONException | NumberFormatException e) {
            reply(exchange, 400, JSONObject.quote(String.valueOf(e.getMessage())));
        }
    }

    private static JSONArray matching(JSONArray items, String needle, int limit, String... fields) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < items.length() && found.length() < limit; i++) {
            JSONObject item = items.getJSONObject(i);
            for (String field : fields) {
                if (item.optString(field).toLowerCase(Locale.ROOT).contains(needle)) {
                    found.put(item);
                    break;
                }
            }
        }
        return found;
    }

    private static void reply(HttpExchange exchange, int code, Object json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
