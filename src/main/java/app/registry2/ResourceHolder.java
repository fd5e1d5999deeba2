/*
 * Pairs an empty map of entries with a deferred Provider of options; the Context passed to the
 * constructor is not kept.
 */
package app.registry2;

import com.google.firebase.inject.Provider;

import android.content.Context;

import java.util.HashMap;

public final class ResourceHolder {
    public final HashMap entries = new HashMap();
    public final Provider options;

    public ResourceHolder(Context context, Provider deferredValue) {
        this.options = deferredValue;
    }
}
