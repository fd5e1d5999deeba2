// Stand-in for the locator of the system assistant's vault service (its widget service), a system
// app's service that does not run here: no service is registered, so get() gives null and the
// widget search keeps to its cache.
package app.vault;

public final class VaultLocator {
    private VaultLocator() {
    }

    public static Object get() {
        return null;
    }
}
