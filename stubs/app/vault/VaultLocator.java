package app.vault;

/**
 * Stand-in for the locator of the system assistant's vault service, which this app does not
 * host: no service is registered, so get() gives null and the widget search keeps to its cache.
 */
public final class VaultLocator {
    private VaultLocator() {
    }

    public static Object get() {
        return null;
    }
}
