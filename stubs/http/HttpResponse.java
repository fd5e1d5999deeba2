// Stand-in for OkHttp's response as the app names it: the fields of an okhttp3.Response.
package http;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpResponse {
    public final int code;
    public final String message;
    public final ResponseBody body;
    public final HttpResponse cacheResponse;

    public HttpResponse(Response response) {
        code = response.code();
        message = response.message();
        body = response.body();
        cacheResponse = response.cacheResponse() == null ? null : new HttpResponse(response.cacheResponse());
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
