package apiserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import loopback.LoopbackServer;

/**
 * Stand-in for the search library's remote API server, which can't be had. It listens on the
 * loopback interface only and computes its answers from each request and from the catalog file it
 * ships (stubs/apiserver/catalog.json):
 * <ul>
 *   <li>POST /v1/bundle: the bundle of local databases. The catalog's apps, as the store entries
 *   that /v1/appstore gives, become an "apps" database whose version is a digest of the catalog; a
 *   request that already reports that version gets no actions; any other gets the update that
 *   writes its rows, version and queries (its app_store query: the apps whose name contains the
 *   user's query), after a create when the request lists no file of that database. The database
 *   also holds one scheduled query, which counts the apps for a daily ping. The update also carries the catalog's
 *   auto-suggest workflow (triggered by AUTO_SUGGEST): it queries the apps database for the names
 *   that start with the typed query and builds the suggestion list from them; and its search workflow (triggered by SEARCH): the
 *   device's launchable apps whose names match the query, as the app search container, each with
 *   a click link back to this server, and the contacts and shortcuts that its Sesame-lite step
 *   finds in the library's store, as the contacts and shortcut search containers.</li>
 *   <li>GET /v1/appstore?user_query=...: the catalog apps whose name or package contains the query, as "values".</li>
 *   <li>GET /v1/icon?pkg=...: a plain icon for a catalog app that has no image url.</li>
 *   <li>GET /v1/ping?... and GET /v1/click?..., and the analytics payloads POSTed to /v1/analytics:
 *   acknowledged with the number of parameters seen.</li>
 * </ul>
 * Every request is recorded, and the last one on each path kept whole, so a caller can see what the library sent.
 * The library sends its bodies deflated and AES-encrypted under the key that the server gives its
 * remote configuration, {@link #ENCRYPTION_KEY}.
 */
public final class ApiServer extends LoopbackServer {
    public static final String ENCRYPTION_KEY = "0123456789abcdef";
    /** The apps database's columns: the fields of an app's store entry. */
    private static final String[] APP_COLUMNS = {"package_name", "name", "description", "app_name", "image_url",
            "average_rating", "ratings_count", "downloads_count", "app_size", "entity_id", "linking", "click_tracking_link"};
    private final JSONObject catalog;
    private final String catalogVersion;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Received> lastReceived = new ConcurrentHashMap<>();

    /** A request's headers and body, as received. */
    public static final class Received {
        public final Headers headers;
        public final byte[] body;

        Received(Headers headers, byte[] body) {
            this.headers = headers;
            this.body = body;
        }
    }

    public ApiServer() throws IOException {
        this(new File("stubs/apiserver/catalog.json"));
    }

    public ApiServer(File catalogFile) throws IOException {
        String text = new String(Files.readAllBytes(catalogFile.toPath()), StandardCharsets.UTF_8);
        try {
            catalog = new JSONObject(text);
        } catch (JSONException e) {
            throw new IOException("Bad catalog " + catalogFile, e);
        }
        catalogVersion = digest(text);
    }

    /**
     * Starts on a free loopback port.
     */
    public ApiServer start() throws IOException {
        bind();
        return this;
    }

    /**
     * "METHOD path?query" of every request received, oldest first.
     */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The last request received on {@code path}, or null before one came. */
    public Received lastReceived(String path) {
        return lastReceived.get(path);
    }

    public String catalogVersion() {
        return catalogVersion;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requests.add(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
        Map<String, String> params = parseQuery(rawQuery);
        byte[] bytes;
        try (InputStream in = exchange.getRequestBody()) {
            bytes = readAll(in);
        }
        lastReceived.put(path, new Received(exchange.getRequestHeaders(), bytes));
        try {
            switch (path) {
                case "/v1/bundle":
                    reply(exchange, 200, bundle(decode(exchange.getRequestHeaders(), bytes)));
                    break;
                case "/v1/appstore":
                    reply(exchange, 200, appStore(params.get("user_query")));
                    break;
                case "/v1/icon":
                    replyIcon(exchange, params.get("pkg"));
                    break;
                case "/v1/ping":
                case "/v1/click":
                case "/v1/analytics":
                    reply(exchange, 200, new JSONObject().put("status", "ok").put("params", params.size()));
                    break;
                default:
                    reply(exchange, 404, new JSONObject().put("error", "unknown path " + path));
            }
        } catch (JSONException e) {
            reply(exchange, 500, "{\"error\":\"" + e.getMessage().replace('"', '\'') + "\"}");
        }
    }

    /**
     * The bundle for a request: the apps database when the request does not already report the
     * catalog's version, and the refresh wait the catalog sets.
     */
    private JSONObject bundle(String requestBody) throws JSONException {
        JSONArray actions = new JSONArray();
        if (!requestBody.contains(catalogVersion)) {
            JSONArray apps = catalog.getJSONArray("apps");
            JSONArray rows = new JSONArray();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject entry = storeEntry(apps.getJSONObject(i));
                JSONArray row = new JSONArray();
                for (String column : APP_COLUMNS) {
                    Object value = entry.opt(column);
                    row.put(value instanceof JSONArray ? value.toString() : value);
                }
                rows.put(row);
            }
            JSONArray statements = new JSONArray()
                    .put(new JSONObject()
                            .put("stmt", "CREATE TABLE IF NOT EXISTS apps (package_name TEXT PRIMARY KEY, name TEXT NOT NULL, description TEXT, "
                                    + "app_name TEXT, image_url TEXT, average_rating REAL, ratings_count INTEGER, downloads_count TEXT, "
                                    + "app_size TEXT, entity_id TEXT, linking TEXT, click_tracking_link TEXT)")
                            .put("values", new JSONArray().put(new JSONArray())))
                    .put(new JSONObject()
                            .put("stmt", "INSERT OR REPLACE INTO apps (" + String.join(", ", APP_COLUMNS)
                                    + ") VALUES (?" + ", ?".repeat(APP_COLUMNS.length - 1) + ")")
                            .put("values", rows))
                    .put(new JSONObject()
                            .put("stmt", "CREATE TABLE IF NOT EXISTS scheduled_queries (query_id INTEGER PRIMARY KEY, query TEXT, bindings TEXT, should_execute_now_query TEXT, should_execute_now_query_bindings TEXT, weight INTEGER, transaction_group_id INTEGER, uses_cursor INTEGER)")
                            .put("values", new JSONArray().put(new JSONArray())))
                    .put(new JSONObject()
                            .put("stmt", "CREATE TABLE IF NOT EXISTS scheduled_query_execution_history (query_id INTEGER, timestamp INTEGER, duration INTEGER, error TEXT)")
                            .put("values", new JSONArray().put(new JSONArray())))
                    .put(new JSONObject()
                            .put("stmt", "INSERT OR REPLACE INTO scheduled_queries VALUES (?, ?, NULL, 'SELECT 1', NULL, 0, NULL, 1)")
                            .put("values", new JSONArray().put(new JSONArray()
                                    .put("9").put("SELECT 'kind=daily&count=' || COUNT(*) AS params FROM apps"))));
            // The library only registers a database on create, and only maps its queries (and so
            // reports its versions) on update: a database whose file the request does not list is
            // created empty, and the update then fills and maps it.
            JSONArray files = new JSONObject(requestBody).optJSONArray("databases");
            boolean held = false;
            for (int i = 0; files != null && i < files.length(); i++) {
                held |= "BNCRAW_BLUE_apps".equals(files.getJSONObject(i).optString("name"));
            }
            if (!held) {
                actions.put(new JSONObject().put("action", "create").put("db_name", "apps"));
            }
            actions.put(new JSONObject()
                    .put("action", "update")
                    .put("db_name", "apps")
                    .put("statements", statements)
                    .put("versions", new JSONObject().put("apps", catalogVersion))
                    .put("queries", new JSONObject().put("app_store", new JSONObject()
                            .put("query", "SELECT * FROM apps WHERE name LIKE '%' || ? || '%'")
                            .put("binds", "user_query")))
                    .put("workflows", new JSONObject().put("autosuggest", new JSONObject()
                            .put("workflow", catalog.getJSONObject("autosuggest_workflow").toString())
                            .put("trigger", "AUTO_SUGGEST"))
                            .put("local_search", new JSONObject()
                                    .put("workflow", catalog.getJSONObject("search_workflow").toString().replace("{server}", baseUrl()))
                                    .put("trigger", "SEARCH"))));
        }
        return new JSONObject()
                .put("request_id", "bundle-" + digest(requestBody).substring(0, 12))
                .put("min_refresh_wait_millis", catalog.optLong("min_refresh_wait_millis", 86_400_000L))
                .put("actions", actions);
    }

    /**
     * The catalog apps matching the query, in catalog order, as store entries.
     */
    private JSONObject appStore(String query) throws JSONException {
        String needle = query == null ? "" : query.toLowerCase(Locale.ROOT);
        JSONArray values = new JSONArray();
        JSONArray apps = catalog.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            String name = app.getString("name");
            String pkg = app.getString("package_name");
            if (needle.isEmpty() || name.toLowerCase(Locale.ROOT).contains(needle)
                    || pkg.toLowerCase(Locale.ROOT).contains(needle)) {
                values.put(storeEntry(app));
            }
        }
        return new JSONObject().put("values", values);
    }

    /**
     * A catalog app with the fields an app store result carries; the click link comes back to this
     * server.
     */
    private JSONObject storeEntry(JSONObject app) throws JSONException {
        String pkg = app.getString("package_name");
        return new JSONObject(app.toString())
                .put("entity_id", "app-" + pkg)
                .put("image_url", app.optString("image_url").isEmpty()
                        ? baseUrl() + "v1/icon?pkg=" + pkg : app.getString("image_url"))
                .put("linking", new JSONArray().put(new JSONObject()
                        .put("@type", "view_intent").put("data", "market://details?id=" + pkg)))
                .put("click_tracking_link", baseUrl() + "v1/click?pkg=" + pkg + "&request_id=%7B%7Brequest_id%7D%7D");
    }

    /**
     * A solid square PNG icon for an app without an image in the catalog, its colour taken from
     * the package name.
     */
    private static void replyIcon(HttpExchange exchange, String pkg) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = (pkg == null ? 0 : pkg.hashCode()) & 0x7f7f7f;
        for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) image.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** A body as the library wrote it: a bncencv2 body is decrypted under its IV, then inflated. */
    private static String decode(Headers headers, byte[] body) throws IOException {
        if (!"bncencv2".equals(headers.getFirst("Content-Encoding"))) return new String(body, StandardCharsets.UTF_8);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ENCRYPTION_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(headers.getFirst("X-Branch-IV").getBytes(StandardCharsets.UTF_8)));
            return new String(readAll(new InflaterInputStream(new ByteArrayInputStream(cipher.doFinal(body)))), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
