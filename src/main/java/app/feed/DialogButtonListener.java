/*
 * Click handler for dialog buttons that keeps a reference to the zero-page list adapter. Kind 0
 * clears the search history; every other kind only dismisses the dialog.
 */
package app.feed;

import android.content.DialogInterface;

import app.history.ClearHistoryCoroutine;

import com.mi.appfinder.ui.globalsearch.searchPage.SearchResultPage;

import app.coroutines.CoroutineLauncher;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final ZeroPageListAdapter owner;

    public DialogButtonListener(ZeroPageListAdapter owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: /* clear-history confirm button */ {
                dialog.dismiss();
                EasyRefreshCallback listener = owner.itemListener;
                // The owner's item listener is cast without a check, so it must be a
                // SearchResultPage; setting currentQuery to null drops that page's stored query.
                if (listener != null) {
                    ((SearchResultPage) listener).currentQuery = null;
                }
                // The history clear runs on the IO dispatcher in GlobalScope, so it keeps going
                // after the dialog is gone.
                CoroutineLauncher.launch(
                    GlobalScope.INSTANCE, Dispatchers.getIO(),
                    null, new ClearHistoryCoroutine(2, null), 2
                );
                return;
            }
            default: {
                dialog.dismiss();
                owner.getClass();
                return;
            }
        }
    }
}
