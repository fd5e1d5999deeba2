package app.finder5;

import java.util.Locale;

/** Whether the device's language is English, as the finder's search page reads it once loaded. */
public final class ImageUtils {
    public static final boolean isEnglishActive = "en".equals(Locale.getDefault().getLanguage());

    private ImageUtils() {
    }
}
