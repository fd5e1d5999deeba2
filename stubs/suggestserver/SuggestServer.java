package suggestserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import loopback.LoopbackServer;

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
public final class SuggestServer extends LoopbackServer {
    private final JSONObject data;

    public SuggestServer() throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File("stubs/suggestserver/suggestions.json").toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Bad suggestions.json", e);
        }
    }

    /** Starts on a free loopback port; the sources' endpoints are baseUrl() plus "booking" or "youtube". */
    public SuggestServer start() throws IOException {
        bind();
        return this;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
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
}
