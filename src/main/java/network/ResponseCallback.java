package network;

import java.io.IOException;

import http.HttpCall;
import http.HttpResponse;

/** Told of a report request's failure, or given its response to read the body. */
public interface ResponseCallback {
    void onFailure(HttpCall call, IOException e);

    void handleBody(HttpResponse response);
}
