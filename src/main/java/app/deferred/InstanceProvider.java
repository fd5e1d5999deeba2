package app.deferred;

/**
 * Hands out an instance that became available.
 */
public interface InstanceProvider {
    Object get();
}
