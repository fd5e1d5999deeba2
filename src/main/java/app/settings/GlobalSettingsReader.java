package app.settings;

/**
 * Owner of the shared reader of Settings.Global flags (TaggedWrapper.getInstance()); its class
 * object is the lock that guards creating that reader.
 */
public final class GlobalSettingsReader {
    private GlobalSettingsReader() {
    }
}
