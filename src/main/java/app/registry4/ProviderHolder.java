/*
 * Holds a provider shared across threads; loading the class registers an IndexedCallback with
 * QuirkSettings together with Logger2's executor.
 */
package app.registry4;

import app.dispatch2.IndexedCallback;

import app.quirks.QuirkSettings;
import app.quirks.ComponentProvider;

import v5.Logger2;

public abstract class ProviderHolder {
    public static volatile ComponentProvider provider;

    static {
        QuirkSettings.instance.addListener(Logger2.executor(), new IndexedCallback(6));
    }
}
