package app.dispatch5;

import java.util.HashMap;

/**
 * A callback with a kind tag over a host and an argument; it keeps the last result it was handed
 * and the tasks registered on it.
 */
public final class SearchResultCallback {
    public final int kind;
    public final Object host;
    public final Object argument;
    public final boolean flag;
    public final HashMap<Object, Boolean> tasks = new HashMap<>();
    public Object result;

    public SearchResultCallback(int kind, Object host, Object argument, boolean flag) {
        this.kind = kind;
        this.host = host;
        this.argument = argument;
        this.flag = flag;
    }

    public SearchResultCallback(int kind, Object host, Object argument) {
        this(kind, host, argument, false);
    }

    public SearchResultCallback(Object host, int kind) {
        this(kind, host, null, false);
    }

    public void onResult(Object result) {
        this.result = result;
    }
}
