package aiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the AI answer server (answers, suggested questions, translation and file upload),
 * which can't be had. It listens on the loopback interface only; the app reaches it through the
 * endpoint settings (RetrofitHelper.aiChatUrl = baseUrl() + "/chat", aiChatCueUrl = "/cue",
 * aiChatUploadUrl = "/upload"). Its answers are computed from each request:
 * <ul>
 *   <li>POST /chat: the answer to "msg", streamed as "data:" lines in the server's escaped JSON,
 *   one line per sentence.</li>
 *   <li>POST /cue: type 7 translates each {"text"} of "msg" into "outputLanguage" (the text tagged
 *   with the language); other types answer a "cueList" of questions built from "msg".</li>
 *   <li>POST /upload: the uploaded file's "fileUri", named by the digest of its bytes.</li>
 * </ul>
 * Every request body is recorded, so a caller can see what the app sent.
 */
public final class AnswerServer {
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/chat", exchange -> handle(exchange, "/chat"));
        server.createContext("/cue", exchange -> handle(exchange, "/cue"));
        server.createContext("/upload", exchange -> handle(exchange, "/upload"));
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange, String path) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        requests.add(path + " " + new String(body, StandardCharsets.UTF_8));
        String response;
        try {
            switch (path) {
                case "/chat":
                    response = chat(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                    break;
                case "/cue":
                    response = cue(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                    break;
                default:
                    response = new JSONObject().put("fileUri", "upload://" + digest(body)).toString();
                    break;
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One "data:" line per sentence of the answer; the app joins their contents. */
    private static String chat(JSONObject request) throws JSONException {
        String question = request.optString("msg").trim();
        String[] words = question.isEmpty() ? new String[0] : question.split("\\s+");
        String[] sentences = {
                "You asked: " + question + ".",
                " Your question has " + words.length + " words" + (words.length > 0 ? ", the longest is " + longest(words) + "." : ".")
        };
        StringBuilder stream = new StringBuilder();
        for (String sentence : sentences) {
            String json = new JSONObject().put("content", sentence).put("intent", "answer").toString();
            stream.append("data:\"").append(json.replace("\"", "\\\"")).append("\"\n");
        }
        return stream.toString();
    }

    private static String cue(JSONObject request) throws JSONException {
        if (request.optInt("type") == 7) {
            JSONArray texts = new JSONArray(request.optString("msg", "[]"));
            String language = request.optString("outputLanguage", "en");
            JSONArray list = new JSONArray();
            for (int i = 0; i < texts.length(); i++) {
                String text = texts.getJSONObject(i).optString("text");
                list.put(new JSONObject().put("origin", text).put("translation", "[" + language + "] " + text));
            }
            return new JSONObject().put("translationInfoList", list).toString();
        }
        String topic = request.optString("msg", "").trim();
        if (topic.isEmpty()) {
            topic = "this";
        }
        JSONArray cues = new JSONArray()
                .put("What is " + topic + "?")
                .put("Why does " + topic + " matter?")
                .put("Give an example of " + topic + ".");
        return new JSONObject().put("cueList", cues).toString();
    }

    private static String longest(String[] words) {
        String best = words[0];
        for (String word : words) {
            if (word.length() > best.length()) {
                best = word;
            }
        }
        return best;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String digest(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
