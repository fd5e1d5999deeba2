/*
 * A named HandlerThread with a given priority that adds nothing to its base class.
 */
package app.imageloader;

import android.os.HandlerThread;

public final class DispatchThread extends HandlerThread {
    public DispatchThread(String name, int priority) {
        super(name, priority);
    }
}
