/*
 * Handles the NLP permission dialog buttons, chosen by mode: mode 0 records agreement and every
 * other mode records refusal. Agreeing enables the setting switch and removes the empty mask item
 * from the zero page list. Refusing inserts that item at the top of the list. Both paths dismiss
 * the dialog, refresh the mask visibility when the list changed, and store the choice in
 * preferences.
 */
package app.search.animation;

import android.content.DialogInterface;

import com.mi.appfinder.ui.globalsearch.SearchContainerView;

import java.util.List;

import adapters.BaseFinderAdapter;
import app.capability.NlpManager;
import app.feed.NewsDefaults;
import app.feed.ZeroPageListAdapter;
import app.search.config2.SearchPrefs;

public final class NlpPermissionClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final SearchContainerView view;

    public NlpPermissionClickListener(SearchContainerView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SearchContainerView view = this.view;
        switch (mode) {
            case 0:
                int i = SearchContainerView.ZERO_VALUE;
                view.getClass();
                dialog.dismiss();
                NlpManager.instance.enableSettingSwitch();
                if (view.zeroPage != null) {
                    BaseFinderAdapter adapter = view.zeroPage.listAdapter;
                    // The contains check comes first, so removal and the visibility refresh happen
                    // only when the mask item is present.
                    if (adapter != null && adapter.items.contains(NewsDefaults.emptyMaskItem)) {
                        int indexOf = adapter.items.indexOf(NewsDefaults.emptyMaskItem);
                        if (indexOf >= 0) {
                            adapter.removeItem(indexOf);
                        }
                        view.zeroPage.updateMaskVisibility();
                    }
                }
                SearchPrefs.getPrefs().putBoolean("nlp_permission_dialog_agree", true);
                return;
            default:
                int i2 = SearchContainerView.ZERO_VALUE;
                view.getClass();
                dialog.dismiss();
                if (view.zeroPage != null) {
                    ZeroPageListAdapter adapter2 = view.zeroPage.listAdapter;
                    // The mask item is added only when absent, so repeated refusals do not
                    // duplicate it.
                    if (adapter2 != null && !adapter2.items.contains(NewsDefaults.emptyMaskItem)) {
                        adapter2.items.add(0, NewsDefaults.emptyMaskItem);
                        adapter2.notifyItemInserted(0);
                        List list = adapter2.items;
                        // A size of 1 means the list was empty before the insert, so a full
                        // refresh is sent in addition to the insert notification.
                        if ((list == null ? 0 : list.size()) == 1) {
                            adapter2.notifyDataSetChanged();
                        }
                        view.zeroPage.updateMaskVisibility();
                    }
                }
                SearchPrefs.getPrefs().putBoolean("nlp_permission_dialog_agree", false);
        }
    }
}
