package app.search3;

import Cc.k_2;

import app.search5.SearchUtils;

import java.text.SimpleDateFormat;

/**
 * All keys are assigned in the static block, after SearchUtils has been initialized.
 */
public abstract class ContactConstants {
    public static final String contentKey;
    public static final String branchNavigationKey;
    public static final String emailMimeType;
    public static final String navigationKey;
    public static final String phoneMimeType;
    public static final String whatsappProfileMimeType;
    public static final String shortcutInfoKey;
    public static final String searchMoreSavedKey;

    static {

        // Reading the field makes sure SearchUtils is initialized first.
        SimpleDateFormat dateFormat = SearchUtils.dateFormat;

        // The stored MIME values are what t0 returns for each literal with '/', not the literals
        // themselves.
        phoneMimeType = k_2.t0("vnd.android.cursor.item/phone_v2", '/');
        emailMimeType = k_2.t0("vnd.android.cursor.item/email_v2", '/');
        whatsappProfileMimeType = k_2.t0("vnd.android.cursor.item/vnd.com.whatsapp.profile", '/');
        k_2.t0("vnd.android.cursor.item/vnd.com.whatsapp.w4b.profile", '/');
        shortcutInfoKey = "shortcut_info";
        searchMoreSavedKey = "search_more_saved";
        contentKey = "content";
        navigationKey = "navigation";

        branchNavigationKey = "branch_navigation";
    }
}
