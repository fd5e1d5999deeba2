package unlock;

/** The finder SDK's registration with the user-unlock receiver. */
public final class UnlockCallback implements UnlockListener {
}
