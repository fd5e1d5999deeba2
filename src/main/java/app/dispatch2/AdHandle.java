package app.dispatch2;

import android.view.View;

import android.view.Surface;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * A live handle: the view it shows in, options stored by key, the surface it was given, and
 * whether it is finished. Once finished it stays finished, and the surface is handed back once.
 */
public class AdHandle {
    public View view;
    public final HashMap<Object, Object> options = new HashMap<>();
    private boolean finished;
    public Surface surface;
    private Executor releaseExecutor;
    private Consumer<Object> releaseCallback;

    public void insert(Object key, Object value) {
        options.put(key, value);
    }

    public boolean isFinished() {
        return finished;
    }

    /** Takes the surface to show in; once finished, the release callback gets it back on the executor. */
    public void attach(Surface surface, Executor executor, Consumer<Object> releaseCallback) {
        this.surface = surface;
        this.releaseExecutor = executor;
        this.releaseCallback = releaseCallback;
    }

    public void finish() {
        if (!finished && releaseCallback != null) {
            releaseExecutor.execute(() -> releaseCallback.accept(surface));
        }
        finished = true;
    }
}
