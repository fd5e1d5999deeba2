package remoteconfigserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Firebase Remote Config server, which can't be had. It listens on the loopback
 * interface only; POST /fetch answers {"state": "UPDATE", "entries": {...}} computed from the
 * request's countryCode and the template it ships (stubs/remoteconfigserver/template.json): each
 * parameter's conditional value for that country, else its default value.
 */
public final class RemoteConfigServer {
    private final JSONObject parameters;
    private HttpServer server;

    public RemoteConfigServer() throws IOException, JSONException {
        File template = new File("stubs/remoteconfigserver/template.json");
        parameters = new JSONObject(new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8)).getJSONObject("parameters");
    }

    /** Starts on a free loopback port. */
    public RemoteConfigServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/fetch", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The URL to give FirebaseRemoteConfig.fetchUrl. */
    public String fetchUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/fetch";
    }

    private void handle(HttpExchange exchange) throws IOException {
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
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
