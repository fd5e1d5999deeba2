package unlock;

/**
 * Registered with the user-unlock receiver while the finder SDK waits for the user to unlock; the
 * receiver starts the SDK only when one is registered.
 */
public interface UnlockListener {
}
