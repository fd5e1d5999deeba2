package aiserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import loopback.LoopbackServer;

/**
 * Stand-in for the AI answer server (answers, suggested questions, translation and file upload),
 * which can't be had. It listens on the loopback interface only; the app reaches it through the
 * endpoint settings (RetrofitHelper.aiChatUrl = baseUrl() + "chat", aiChatCueUrl = "cue",
 * aiChatUploadUrl = "upload"). Its answers are computed from each request:
 * <ul>
 *   <li>POST /chat: the answer to "msg", streamed as "data:" lines in the server's escaped JSON,
 *   one line per sentence; a question about an uploaded picture (type 5, or one with a
 *   "fileInfoList") gets one line that describes the picture. An answer's sources and media
 *   ("groundingInfo", "multimodalInfo") are a page, a picture and a video at this server for
 *   each word of the question.</li>
 *   <li>POST /cue: type 7 translates each {"text"} of "msg" into "outputLanguage" (the text tagged
 *   with the language); an image search (a "fileInfoList" with type 4) answers a title and a
 *   description of the uploaded picture (its size and main colour; no text is recognised); other
 *   types answer a "cueList" of questions built from "msg".</li>
 *   <li>POST /upload: the uploaded file's "fileUri", named by the digest of its bytes.</li>
 * </ul>
 * Every request body is recorded, so a caller can see what the app sent.
 */
public final class AnswerServer extends LoopbackServer {
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    public void start() throws IOException {
        bind();
    }

    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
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
                case "/upload":
                    byte[] file = filePart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                    String fileUri = "upload://" + digest(file);
                    uploads.put(fileUri, file);
                    response = new JSONObject().put("fileUri", fileUri).toString();
                    break;
                default:
                    reply(exchange, 404, new JSONObject().put("error", "unknown path " + path));
                    return;
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        reply(exchange, 200, response);
    }

    /** One "data:" line per sentence of the answer; the app joins their contents. */
    private String chat(JSONObject request) throws JSONException {
        String question = request.optString("msg").trim();
        if (request.optInt("type") == 5 || request.has("fileInfoList")) {
            String picture = describe(request);
            String json = new JSONObject().put("content", "You asked: " + question + ". It is about "
                    + (picture == null ? "a picture that can't be read" : picture) + ".").toString();
            return "data:\"" + json.replace("\"", "\\\"") + "\"";
        }
        String[] words = question.isEmpty() ? new String[0] : question.split("\\s+");
        String[] sentences = {
                "You asked: " + question + ".",
                " Your question has " + words.length + " words" + (words.length > 0 ? ", the longest is " + longest(words) + "." : ".")
        };
        StringBuilder stream = new StringBuilder();
        for (String sentence : sentences) {
            String json = sources(words).put("content", sentence).put("intent", "answer").toString();
            stream.append("data:\"").append(json.replace("\"", "\\\"")).append("\"\n");
        }
        return stream.toString();
    }

    private JSONObject sources(String[] words) throws JSONException {
        JSONArray pages = new JSONArray();
        JSONArray images = new JSONArray();
        JSONArray videos = new JSONArray();
        for (String word : words) {
            String page = baseUrl() + "page/" + word;
            pages.put(new JSONObject().put("title", word).put("url", page).put("name", "Loopback").put("icon", ""));
            images.put(new JSONObject().put("thumb", baseUrl() + "image/" + word).put("url", page));
            videos.put(new JSONObject().put("vId", word).put("vTitle", word).put("url", page));
        }
        return new JSONObject().put("groundingInfo", new JSONObject().put("webpageInfoList", pages))
                .put("multimodalInfo", new JSONObject().put("imageInfoList", images).put("videoInfoList", videos));
    }

    private String cue(JSONObject request) throws JSONException {
        if (request.has("fileInfoList")) {
            String picture = request.optInt("type") == 4 ? describe(request) : null;
            if (picture == null) {
                return new JSONObject().put("textInfoList", new JSONArray()).toString();
            }
            String colour = picture.substring(picture.lastIndexOf(' ') + 1);
            return new JSONObject().put("title", Character.toUpperCase(colour.charAt(0)) + colour.substring(1) + " picture")
                    .put("content", "A" + picture.substring(1) + ".").toString();
        }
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

    /** "a WxH picture, mostly COLOUR" for the request's first uploaded picture, or null. */
    private String describe(JSONObject request) {
        JSONArray files = request.optJSONArray("fileInfoList");
        byte[] bytes = files == null || files.length() == 0 ? null : uploads.get(files.optJSONObject(0).optString("fileUri"));
        BufferedImage image;
        try {
            image = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            image = null;
        }
        if (image == null) {
            return null;
        }
        long[] sum = new long[3];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                sum[0] += (rgb >> 16) & 0xff;
                sum[1] += (rgb >> 8) & 0xff;
                sum[2] += rgb & 0xff;
            }
        }
        long n = (long) image.getWidth() * image.getHeight();
        String[] names = {"black", "white", "gray", "red", "green", "blue", "yellow"};
        int[][] colours = {{0, 0, 0}, {255, 255, 255}, {128, 128, 128}, {255, 0, 0}, {0, 160, 0}, {0, 0, 255}, {255, 255, 0}};
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < colours.length; i++) {
            long distance = 0;
            for (int c = 0; c < 3; c++) {
                long d = sum[c] / n - colours[i][c];
                distance += d * d;
            }
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return "a " + image.getWidth() + "x" + image.getHeight() + " picture, mostly " + names[best];
    }

    /** The file of a multipart upload (the first part's content), or the whole body. */
    private static byte[] filePart(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return body;
        }
        byte[] end = ("\r\n--" + contentType.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        int stop = start < 0 ? -1 : indexOf(body, end, start + 4);
        return start < 0 || stop < 0 ? body : Arrays.copyOfRange(body, start + 4, stop);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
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
