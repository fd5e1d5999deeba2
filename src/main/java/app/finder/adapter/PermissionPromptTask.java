/*
 * Runnable that updates the permission prompt cards of a SearchResultPage's result adapter for one
 * permission. Type 0 adds the contacts card (type 12, tag CONTACT) or the SMS card (type 31, tag
 * SMS) while the matching permission is still denied, and any other type removes that card.
 * Permissions other than READ_CONTACTS and READ_SMS change nothing in either mode.
 */
package app.finder.adapter;

import android.content.res.Resources;

import androidx.core.content.ContextCompat;

import app.finder.bean.ItemData;

import com.mi.appfinder.ui.globalsearch.searchPage.SearchResultPage;

public final class PermissionPromptTask implements Runnable {
    public final int type;
    public final SearchResultPage page;
    public final String permission;

    public PermissionPromptTask(SearchResultPage page, String str, int i) {
        this.type = i;
        this.page = page;
        this.permission = str;
     }

    @Override
    public final void run () {
        String str = this.permission;
        SearchResultPage searchResultPage = this.page;
        switch (this.type) {
            case 0:
                int defaultType = SearchResultPage.DEFAULT_TYPE;
                // Show a permission card when the permission is not granted yet
                if (!str.equals("android.permission.READ_SMS")) {
                    // The contacts card is added only while checkSelfPermission returns nonzero for
                    // READ_CONTACTS.
                    if (str.equals("android.permission.READ_CONTACTS")
                            && ContextCompat.checkSelfPermission(searchResultPage.getContext(), "android.permission.READ_CONTACTS") != 0) {
                        SearchPageAdapter searchPageAdapter = searchResultPage.resultAdapter;
                        Resources resources = searchPageAdapter.context.getResources();
                        // Resources come from the adapter's context rather than the page's, and
                        // the card is keyed by type 12 so the adapter can later remove it by that
                        // type.
                        searchPageAdapter.upsertCard(SearchCard.of(new ItemData(resources.getString(2131951878), 2131231084, resources.getString(2131952551), resources.getString(2131952552), 0), 12, "CONTACT"));
                    }
                } else if (ContextCompat.checkSelfPermission(searchResultPage.getContext(), "android.permission.READ_SMS") != 0) {
                    SearchPageAdapter searchPageAdapter2 = searchResultPage.resultAdapter;
                    Resources resources2 = searchPageAdapter2.context.getResources();
                    searchPageAdapter2.upsertCard(SearchCard.of(new ItemData(resources2.getString(2131951909), 2131231124, resources2.getString(2131952555), resources2.getString(2131952556), 1), 31, "SMS"));
                }
                break;

            default:
                int defaultType2 = SearchResultPage.DEFAULT_TYPE;
                // Removal uses the same card types as insertion, 12 for contacts and 31 for SMS,
                // so the card added by type 0 is the one taken away here.
                if (!str.equals("android.permission.READ_SMS")) {
                    if (str.equals("android.permission.READ_CONTACTS")) {
                        searchResultPage.resultAdapter.removeCardByType(12);
                    }
                } else {
                    searchResultPage.resultAdapter.removeCardByType(31);
                }
                break;
        }
    }
}
