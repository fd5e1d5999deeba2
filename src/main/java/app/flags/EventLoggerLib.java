package app.flags;

import html.HtmlTag;

/** A function of EventLogger that nothing in the app calls (Markwon's HTML tag handling), kept whole. */
public final class EventLoggerLib {
    /**
     * Gives the text a tag stands for: a newline for br, the alt text for img, a non-breaking
     * space for iframe. Any other tag gives null.
     */
    public static String htmlTagText(HtmlTag tag) {
        String text = "\u00a0";
        String tagName = tag.tagName;
        if ("br".equals(tagName)) {
            text = "\n";
        } else if ("img".equals(tagName)) {
            text = (String) tag.attributes().get("alt");
            // A missing or empty alt becomes U+FFFC, so the image still takes up one character.
            if (text == null || text.length() == 0) {
                text = "\ufffc";
            }
        } else if (!"iframe".equals(tagName)) {
            return null;
        }
        return text;
    }
}
