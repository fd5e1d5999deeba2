package newsserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import loopback.LoopbackServer;

/**
 * Stand-in for the app's news feed server (RetrofitHelper.baseUrl), which can't be had. It listens
 * on the loopback interface only and answers from the request and the feeds file it ships
 * (stubs/newsserver/feeds.json): GET /news/channels gets the file's channels; any other path is a
 * feed page, "count" docs of "channel" from the offset that "nextPageUrl" carries (0 without it),
 * with the next page's offset as nextPageUrl while docs remain. An unknown channel gets head code
 * 404. Every request is recorded.
 */
public final class NewsServer extends LoopbackServer {
    private final JSONObject feeds;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public NewsServer() throws IOException, JSONException {
        feeds = new JSONObject(new String(Files.readAllBytes(new File("stubs/newsserver/feeds.json").toPath()), StandardCharsets.UTF_8));
    }

    /** Starts on a free loopback port. */
    public NewsServer start() throws IOException {
        bind();
        return this;
    }

    /** The query parameters of every request received, oldest first. */
    public List<Map<String, String>> requests() {
        List<Map<String, String>> list = new ArrayList<>();
        for (String query : new ArrayList<>(requests)) list.add(parseQuery(query));
        return list;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? "" : query);
        Map<String, String> params = parseQuery(query);
        String body;
        try {
            body = (exchange.getRequestURI().getPath().equals("/news/channels")
                    ? ok().put("channels", feeds.getJSONArray("channels")) : page(params)).toString();
        } catch (JSONException | NumberFormatException e) {
            body = "{\"head\":{\"code\":400,\"msg\":\"" + e.getMessage().replace('"', '\'') + "\"}}";
        }
        reply(exchange, 200, body);
    }

    private JSONObject page(Map<String, String> params) throws JSONException {
        JSONArray all = feeds.getJSONObject("docs").optJSONArray(String.valueOf(params.get("channel")));
        if (all == null) {
            return new JSONObject().put("head", new JSONObject().put("code", 404).put("msg", "no channel"));
        }
        int from = params.containsKey("nextPageUrl") ? Integer.parseInt(params.get("nextPageUrl")) : 0;
        int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : all.length();
        int to = Math.min(all.length(), from + count);
        JSONArray docs = new JSONArray();
        for (int i = from; i < to; i++) docs.put(all.getJSONObject(i));
        JSONObject data = new JSONObject().put("docs", docs);
        if (to < all.length()) data.put("nextPageUrl", String.valueOf(to));
        return ok().put("data", data);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("head", new JSONObject().put("code", 200));
    }
}
