package app.deferred;

/**
 * Called once the deferred instance is available.
 */
public interface AvailabilityHandler {
    void onAvailable(InstanceProvider provider);
}
