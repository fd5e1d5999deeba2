package app.registry2;

import deferred.DeferredValue;

import android.content.Context;

import java.util.HashMap;

public final class ResourceHolder {
    public final HashMap entries = new HashMap();
    /**
     * Set once in the constructor; the entry map starts empty for each instance.
     */
    public final DeferredValue options;

    public ResourceHolder(Context context, DeferredValue deferredValue) {
        this.options = deferredValue;
    }
}
