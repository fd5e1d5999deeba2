package com.mi.appfinder.ui.drawer.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mi.appfinder.R;
import com.mi.appfinder.ui.drawer.FinderActivity;

import java.lang.ref.Reference;

import app.finder4.FinderSearchAlgorithm;
import app.finder4.FinderStateManager;
import app.searchengine.ListenerWrapper;
import search.SearchTextWatcher;

/**
 * The finder drawer's search container: the search box above the result pane. What is typed goes
 * through its SearchTextWatcher, and the search state goes to the activity's FinderStateManager.
 */
public class AppsSearchContainerLayout extends LinearLayout {
    public static final int INITIAL_STATE = 0;

    public Reference<FinderActivity> activityRef;
    public SearchTextWatcher searchTextWatcher;
    public boolean searchPending;
    public boolean sdkEnabled;
    public Object focusTag;
    public final FinderSearchAlgorithm searchAlgorithm = new FinderSearchAlgorithm();
    public final FinderViewController finderViewController = new FinderViewController(this);
    private EditText editText;

    public AppsSearchContainerLayout(Context context) {
        super(context);
    }

    public AppsSearchContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText getEditText() {
        return editText;
    }

    /** Finds the search box and hands what is typed in it to the watcher. */
    public void setup() {
        editText = findViewById(R.id.finder_search_input);
        searchTextWatcher.input = editText;
        searchTextWatcher.container = this;
        editText.addTextChangedListener(searchTextWatcher);
    }

    public void setSearchText(String text) {
        editText.setText(text);
        editText.setSelection(text.length());
    }

    public void handleVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /** The result pane of the activity, or null once the activity is gone. */
    public FinderStateManager getSearchResults() {
        FinderActivity activity = activityRef == null ? null : activityRef.get();
        return activity == null ? null : activity.videoHolder;
    }

    /**
     * Searches the box's query (the empty query gives the drawer's zero state); the results go to
     * the activity's result pane.
     */
    public void updateSearch(boolean force) {
        FinderStateManager results = getSearchResults();
        if (results == null) {
            return;
        }
        if (force) {
            searchAlgorithm.cancel(true);
        }
        String query = searchTextWatcher == null ? null : searchTextWatcher.pendingQuery;
        searchAlgorithm.search(query == null ? "" : query, new ListenerWrapper(results));
    }

    public void refreshContent(boolean force) {
        updateSearch(force);
    }

    public void updateLayout(boolean force) {
        requestLayout();
    }
}
