package app.dispatch4;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mi.appfinder.ui.drawer.FinderActivity;

public final class KeyboardHideScrollListener extends RecyclerView.OnScrollListener {
    public final InputMethodManager inputMethodManager;
    public final EditText searchEditText;
    public int lastScrollState = 0;
    public boolean keyboardHidden = false;

    public KeyboardHideScrollListener(FinderActivity activity, RecyclerView recyclerView) {
        this.inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
        this.searchEditText = activity.searchLayout.getEditText();
        recyclerView.addOnScrollListener(this);
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newScrollState) {
        // Hides the keyboard once per scroll: only when the state changes to a non-idle one and
        // the keyboard is not already marked hidden.
        if (this.lastScrollState != newScrollState && newScrollState != RecyclerView.SCROLL_STATE_IDLE && !this.keyboardHidden) {
            View editText = this.searchEditText;
            if (editText == null) return;
            // Stores whether the hide request succeeded, so a failed attempt is retried on the
            // next state change.
            this.keyboardHidden = this.inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } else if (newScrollState == RecyclerView.SCROLL_STATE_IDLE) {
            // On idle, hiding is re-armed unless no view is active for input.
            this.keyboardHidden = !this.inputMethodManager.isActive();
        }
        this.lastScrollState = newScrollState;
    }
}
