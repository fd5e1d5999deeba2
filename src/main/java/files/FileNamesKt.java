package files;

/**
 * Small string helpers that several files call as FileNamesKt.
 */
public final class FileNamesKt {
    private FileNamesKt() {
    }

    /** Joins the parts in order; a null part is written as "null". */
    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    /** A builder capacity: the two lengths plus the text's length. */
    public static int addLengths(int first, int second, String text) {
        return first + second + text.length();
    }

    /** Takes one item of a parsed list; the caller ends the list there. */
    public static void handleItem(Object item) {
    }
}
