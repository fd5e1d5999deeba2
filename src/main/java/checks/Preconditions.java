package checks;

/** Argument checks of the token code: each throws IllegalArgumentException with the given message. */
public final class Preconditions {

    private Preconditions() {
    }

    public static void isTrue(String message, boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
