/*
 * Turns text into a search key. It can lowercase the text, then splits characters by NFD and maps
 * a fixed set of characters through replacements. It keeps characters whose Character.getType
 * value is in letterTypes or digitTypes, and turns those in punctuationTypes, in separatorTypes or
 * of type 15 into spaces. Anything else is dropped, and runs of spaces collapse. The four lists
 * and the map are read only by toSearchText.
 */
package app.text2;

import java.util.HashMap;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.List;

public abstract class TextNormalizer {

    public static final List<Integer> punctuationTypes = Arrays.asList(new Integer[]{
            23,
            20,
            22,
            30,
            29,
            21,
            24
    });
    public static final List<Integer> letterTypes = Arrays.asList(new Integer[]{
            2,
            1,
            4,
            5
    });
    public static final List<Integer> separatorTypes = Arrays.asList(new Integer[]{
            13,
            14,
            12
    });
    public static final List<Integer> digitTypes = Arrays.asList(new Integer[]{
            9
    });

    /**
     * Looked up before any type check, so a mapped character never reaches the lists, and '.' and
     * '_' vanish instead of becoming spaces. Capacity 4 is only a starting size; the map grows to
     * hold every entry.
     */
    public static final HashMap replacements = new HashMap(4);

    static {
        replacements.put('\'', "");
        replacements.put('.', "");
        replacements.put('_', "");
        replacements.put('=', " ");
        replacements.put('ł', "l");
        replacements.put('ß', "ss");
        replacements.put('æ', "ae");
        replacements.put('œ', "oe");
        replacements.put('ø', "oe");
        replacements.put('đ', "d");
        replacements.put('þ', "th");
        replacements.put('ð', "d");
        replacements.put('ı', "i");
        replacements.put('Ł', "L");
        replacements.put('Æ', "AE");
        replacements.put('Œ', "OE");
        replacements.put('Ø', "OE");
        replacements.put('Đ', "D");
        replacements.put('Þ', "TH");
        replacements.put('Ð', "D");
        replacements.put('I', "I");

    }

    public TextNormalizer() {
    }

    public static String toSearchText(String text, boolean toLowerCase) {
        if (text != null && !text.isEmpty()) {
            String lowerText = toLowerCase ? text.toLowerCase() : text;
            StringBuilder buf = new StringBuilder();
            // NFD runs after lowercasing, so a precomposed accented letter splits into its base
            // letter plus separate marks, and each of these is tested on its own below.
            for (char c : Normalizer.normalize(lowerText, Normalizer.Form.NFD).toCharArray()) {
                if (replacements.containsKey(c)) {
                    buf.append((String) replacements.get(c));
                } else {
                    Integer type = Character.getType(c);
                    if (letterTypes.contains(type)) {
                        buf.append(String.valueOf(c));
                    } else if (digitTypes.contains(type)) {
                        buf.append(String.valueOf(c));
                    }
                    // This test is separate from the keep test above, but the lists share no
                    // values, so each character adds at most one thing. A character in no list and
                    // not of type 15 adds nothing.
                    if (punctuationTypes.contains(type) || separatorTypes.contains(type) || type == 15) {
                        buf.append(" ");
                    }
                }
            }
            // With toLowerCase true, "Foo_Bar.txt" lowercases to "foo_bar.txt", and '_' and '.'
            // map to empty, giving "foobartxt"; "a = b" becomes "a   b" and collapses to "a b".
            return buf.toString().replaceAll("\\s+", " ").trim();
        } else {
            // Null and empty input both give an empty string, never null.
            return "";
        }
    }
}
