/*
 * Flags text as junk: null is junk; otherwise all whitespace is removed and the result is searched
 * for any of the four patterns in junkPattern.
 */
package app.util7;

import java.util.regex.Pattern;

public abstract class TextFilter {

    /**
     * The four alternatives match text made only of separator or format characters, text
     * containing any control character or U+FFFD, text made only of punctuation or symbols, and
     * one character repeated at least three times with only punctuation or symbols after the
     * first, such as "aaa" or "a.a.a!". "aa" does not match.
     */
    public static final Pattern junkPattern =
        Pattern.compile("^[\\s\\p{Z}\\p{Cf}]+$|[\\p{Cc}\\uFFFD]|^[\\p{P}\\p{S}]+$|^([^\\s\\p{P}\\p{S}])([\\s\\p{P}\\p{S}]*\\1){2,}[\\p{P}\\p{S}]*$");

    public static boolean isJunk(String string) {
        if (string == null) {
            return true;
        }
        // Whitespace is stripped first, so whitespace-only input becomes "" and is not junk. The
        // first alternative then only catches separators that \s misses, such as a no-break space.
        string = string.replaceAll("\\s+", "");
        return junkPattern.matcher(string).find();
    }
}
