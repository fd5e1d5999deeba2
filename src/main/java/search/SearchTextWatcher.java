package search;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.mi.appfinder.ui.drawer.search.AppsSearchContainerLayout;

/**
 * Watches the finder drawer's search box: keeps the typed query as pendingQuery and has the
 * container search it.
 */
public class SearchTextWatcher implements TextWatcher {
    public EditText input;
    public String pendingQuery;
    public AppsSearchContainerLayout container;

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        pendingQuery = editable == null ? null : editable.toString().trim();
        if (container != null) {
            container.updateSearch(false);
        }
    }
}
