/*
 * Defines string keys and short MIME names used by the search code, each assigned once in the
 * static block.
 */
package app.search3;

import kotlin.text.StringsKt;

/**
 * All keys are assigned in the static block.
 */
public abstract class ContactConstants {
    /**
     * Every field is static final, so the static block must assign each exactly once or the class
     * will not compile.
     */
    public static final String contentKey;
    public static final String branchNavigationKey;
    public static final String emailMimeType;
    public static final String navigationKey;
    public static final String phoneMimeType;
    public static final String whatsappProfileMimeType;
    public static final String shortcutInfoKey;
    public static final String searchMoreSavedKey;

    static {

        // The stored MIME values are the part of each literal after its last '/', not the literals
        // themselves.
        phoneMimeType = StringsKt.substringAfterLast("vnd.android.cursor.item/phone_v2", '/', "vnd.android.cursor.item/phone_v2");
        // For example, the email literal yields "email_v2"; the third argument is what comes back
        // only when no '/' is found.
        emailMimeType = StringsKt.substringAfterLast("vnd.android.cursor.item/email_v2", '/', "vnd.android.cursor.item/email_v2");
        // This one yields "vnd.com.whatsapp.profile", keeping the dots after the last slash.
        whatsappProfileMimeType = StringsKt.substringAfterLast("vnd.android.cursor.item/vnd.com.whatsapp.profile", '/', "vnd.android.cursor.item/vnd.com.whatsapp.profile");
        StringsKt.substringAfterLast("vnd.android.cursor.item/vnd.com.whatsapp.w4b.profile", '/', "vnd.android.cursor.item/vnd.com.whatsapp.w4b.profile");
        shortcutInfoKey = "shortcut_info";
        searchMoreSavedKey = "search_more_saved";
        contentKey = "content";
        navigationKey = "navigation";

        branchNavigationKey = "branch_navigation";
    }
}
