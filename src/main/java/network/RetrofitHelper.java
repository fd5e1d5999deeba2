package network;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's HTTP client and the endpoints of its remote suggestion sources. The endpoints are
 * settings: empty until set, so a source whose endpoint is not set gets no suggestions.
 */
public final class RetrofitHelper {
    public static String bookingUrl = "";
    public static String youtubeUrl = "";
    public static String tiktokUrl = "";
    /** The AI answer server's chat, suggestion ("cue") and file upload endpoints. */
    public static String aiChatUrl = "";
    public static String aiChatCueUrl = "";
    public static String aiChatUploadUrl = "";
    /** The input suggestions (hint words) endpoint of the AI answers. */
    public static String sugWordsUrl = "";

    private static OkHttpClient client;

    private RetrofitHelper() {
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static OkHttpClient createClient() {
        return client();
    }

    /**
     * Returns the response body, or null when the server answers with an error status.
     */
    public static String executeForString(Request request) throws IOException {
        try (Response response = client().newCall(request).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        }
    }

    /**
     * Posts body as JSON to a signed endpoint with the given parameters, and the token as the
     * "Authorization" header when there is one; returns the response body, or null when the server
     * answers with an error status.
     */
    public static String requestSigned(String url, Map<?, ?> params, String token, String body) throws Exception {
        SignedRequestBuilder builder = new SignedRequestBuilder(url);
        builder.addParams(params);
        builder.setBody(body);
        Request request = builder.build();
        if (token != null) {
            request = request.newBuilder().header("Authorization", token).build();
        }
        return executeForString(request);
    }

    /**
     * The sources ask for plain responses (encrypted false), which are returned as they came.
     */
    public static String decryptResponse(String response, boolean encrypted) {
        return response;
    }
}
