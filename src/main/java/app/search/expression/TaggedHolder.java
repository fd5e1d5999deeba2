package app.search.expression;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * A payload handed on with a tag that says how the receiver reads it. As an OkHttp callback (e.g.
 * the image search's question, tag 5) it hands the call's outcome on to a payload that is one.
 */
public final class TaggedHolder implements Callback {
    public final Object payload;
    public final int tag;
    public final boolean flag;

    public TaggedHolder(Object payload, int tag) {
        this.payload = payload;
        this.tag = tag;
        this.flag = false;
    }

    public TaggedHolder(int tag, boolean flag) {
        this.payload = null;
        this.tag = tag;
        this.flag = flag;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (payload instanceof Callback) {
            ((Callback) payload).onFailure(call, e);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (payload instanceof Callback) {
            ((Callback) payload).onResponse(call, response);
        } else {
            response.close();
        }
    }
}
