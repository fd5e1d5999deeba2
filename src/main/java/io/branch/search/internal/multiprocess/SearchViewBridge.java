package io.branch.search.internal.multiprocess;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.branch.search.internal.EventSnapshot;

/**
 * Interface for operations that the host app can do with the search view.
 */
public interface SearchViewBridge extends LinkEventListener {

    /**
     * True if the search view is active
     *
     * @return True if active
     */
    boolean isActive();

    /**
     * Binds the given search view.
     *
     * @param searchView The search view
     * @param parent the event responsible for starting the request
     */
    void bindView(@NonNull View searchView, @Nullable EventSnapshot parent);
}
