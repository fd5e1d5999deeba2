// Stand-in for OkHttp's callback as the app names it.
package http;

import java.io.IOException;

public interface HttpCallback {
    void onFailure(HttpCall call, IOException e);

    void onResponse(HttpCall call, HttpResponse response) throws IOException;
}
