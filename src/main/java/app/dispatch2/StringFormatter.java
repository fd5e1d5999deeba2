/*
 * Static helpers that build strings by plain concatenation or StringBuilder appends, keeping no
 * shared state between calls. Some return a new builder seeded with start text, which
 * appendAndBuild later finishes with a value and a closing character.
 */
package app.dispatch2;

/**
 * String building helpers shared by toString methods, log messages and generated SQL.
 */
public abstract class StringFormatter {
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        // Each part goes through StringBuilder.append(Object), so a null part appears as "null"
        // and no separator is added; with no parts the result is "".
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static String append(String text, String part, String separator) {
        // The separator goes after the part, not between: append("a", "b", ",") gives "ab,".
        return text + part + separator;
    }

    public static String join(String first, String separator, String second) {
        return first + separator + second;
    }

    public static String withValue(long value, String message) {
        // The value follows the message: withValue(5, "n=") gives "n=5".
        return message + value;
    }

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder startBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder createBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String appendAndBuild(StringBuilder sb, Object value, char closing) {
        // The builder is changed in place, so it still holds the appended text after this returns.
        sb.append(value);
        sb.append(closing);
        return sb.toString();
    }

    public static String appendClosing(StringBuilder sb, boolean value, char closing) {
        return appendAndBuild(sb, value, closing);
    }

    public static String appendBoolean(StringBuilder sb, boolean value, char closing) {
        return appendAndBuild(sb, value, closing);
    }

    public static String describeCropType(int cropType) {
        switch (cropType) {
            case 0:
                return "TOP";
            case 1:
                return "CENTER";
            default:
                // Any crop type other than 0 or 1, negatives included, reads as BOTTOM.
                return "BOTTOM";
        }
    }

    /**
     * A path without trailing separators.
     */
    public static String normalize(String path) {
        String result = path;
        // The length check keeps a lone "/" intact: "a//" becomes "a", while "/" stays "/".
        while (result.length() > 1 && result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
