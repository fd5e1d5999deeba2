package remoteconfigserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import loopback.LoopbackServer;

/**
 * Stand-in for the Firebase Remote Config server, which can't be had. It listens on the loopback
 * interface only; POST /fetch answers {"state": "UPDATE", "entries": {...}} computed from the
 * request's countryCode and the template it ships (stubs/remoteconfigserver/template.json): each
 * parameter's conditional value for that country, else its default value.
 */
public final class RemoteConfigServer extends LoopbackServer {
    private final JSONObject parameters;

    public RemoteConfigServer() throws IOException, JSONException {
        File template = new File("stubs/remoteconfigserver/template.json");
        parameters = new JSONObject(new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8)).getJSONObject("parameters");
    }

    /** Starts on a free loopback port. */
    public RemoteConfigServer start() throws IOException {
        bind();
        return this;
    }

    /** The URL to give FirebaseRemoteConfig.fetchUrl. */
    public String fetchUrl() {
        return baseUrl() + "fetch";
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            String country = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optString("countryCode");
            JSONObject entries = new JSONObject();
            for (Iterator<String> keys = parameters.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject parameter = parameters.getJSONObject(key);
                JSONObject conditional = parameter.optJSONObject("conditionalValues");
                entries.put(key, conditional != null && conditional.has(country)
                        ? conditional.getString(country) : parameter.getString("defaultValue"));
            }
            answer = new JSONObject().put("state", "UPDATE").put("entries", entries).toString();
        } catch (JSONException e) {
            code = 400;
            answer = "{\"error\":\"bad request\"}";
        }
        reply(exchange, code, answer);
    }
}
