package network;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Url;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import io.reactivex.Observable;
import okhttp3.MultipartBody;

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

    /** The app server's base URL ("https://host/"), set by configure from the host in use. */
    public static String baseUrl = "";
    public static String appSearchUrl = "";
    public static String CHANNEL_URL = "";
    public static String SEARCH_HEAT_SCORE = "";
    public static String SEARCH_INTENT_SCORE = "";
    public static String SEARCH_CATEGORY_INTENT_SCORE = "";
    /** The path part of the analytics data endpoint, which DispatchInterceptor recognises. */
    public static String miDataPath = "";
    /** The remote config the app server's answers are read with (set by AppFinder.init). */
    public static Object cache;
    /** The app server's API, built on baseUrl by initService. */
    public static ApiService service;

    /** The app server's calls; each takes the signed URL and the request's headers. */
    public interface ApiService {
        @GET
        Call<ResponseBody> fetchChannels(@Url String url, @HeaderMap Map<String, String> headers);

        @GET
        Call<ResponseBody> fetchFeeds(@Url String url, @HeaderMap Map<String, String> headers);

        /** Uploads one file part (the AI answers' picked file, the image search's picture). */
        @Multipart
        @POST
        Observable<ResponseBody> uploadFile(@Url String url, @Part MultipartBody.Part file);
    }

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
     * Points the app's requests at host (sandbox: the host's sandbox variant, "sandbox." before it);
     * the service is built again on the next initService.
     */
    public static synchronized void configure(String host, boolean sandbox) {
        baseUrl = "https://" + (sandbox ? "sandbox." : "") + host + "/";
        appSearchUrl = baseUrl + "app/search";
        CHANNEL_URL = baseUrl + "news/channels";
        SEARCH_HEAT_SCORE = baseUrl + "search/heat_score";
        SEARCH_INTENT_SCORE = baseUrl + "search/intent_score";
        SEARCH_CATEGORY_INTENT_SCORE = baseUrl + "search/category_intent_score";
        service = null;
    }

    public static synchronized void initService() {
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl.isEmpty() ? "https://localhost/" : baseUrl)
                    .client(client())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
    }

    /** Runs the request; the caller reads the status and closes the response. */
    public static Response executeCall(Request request) throws IOException {
        return client().newCall(request).execute();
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
     * As requestSigned, with the parameters signed and sent in key order.
     */
    public static String requestSignedOrdered(String url, Map<?, ?> params, String token, String body) throws Exception {
        return requestSigned(url, new java.util.TreeMap<>(params), token, body);
    }

    /**
     * The sources ask for plain responses (encrypted false), which are returned as they came.
     */
    public static String decryptResponse(String response, boolean encrypted) {
        return response;
    }
}
