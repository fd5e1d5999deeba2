/*
 * WeakReference subclass holding an object without preventing its garbage collection.
 */
package weakref;

import java.lang.ref.WeakReference;

public final class WeakHolder extends WeakReference {

    public WeakHolder(Object obj) {
        super(obj);
    }
}
