package app.dispatch2;

import android.view.View;

import java.util.HashMap;

/**
 * A live handle: the view it shows in, options stored by key, and whether it is finished. Once
 * finished it stays finished.
 */
public class AdHandle {
    public View view;
    public final HashMap<Object, Object> options = new HashMap<>();
    private boolean finished;

    public void insert(Object key, Object value) {
        options.put(key, value);
    }

    public boolean isFinished() {
        return finished;
    }

    public void finish() {
        finished = true;
    }
}
