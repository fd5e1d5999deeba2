package app.finder2;

import network.RetrofitHelper;

import retrofit2.L_2;
import retrofit2.c_2;

/**
 * Ignores both success and error. Use it where the response is not needed.
 */
public final class NoOpRequestCallback extends RetrofitHelper {
    @Override
    public final void onSuccess(c_2 call, L_2 response) {
    }

    @Override
    public final void onError(c_2 call, Throwable error) {
    }
}
