/*
 * OkHttp callback that ignores the outcome of a call.
 */
package app.finder2;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public final class NoOpRequestCallback implements Callback {
    @Override
    public final void onResponse(Call call, Response response) {
        // Closing releases the body and connection even though nothing is read.
        response.close();
    }

    @Override
    public final void onFailure(Call call, IOException error) {
    }
}
