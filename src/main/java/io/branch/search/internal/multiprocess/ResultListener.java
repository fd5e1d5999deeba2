package io.branch.search.internal.multiprocess;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * A listener used to get the returning results of a call.
 */
public interface ResultListener {
    /**
     * Receives the result list of a call in one piece; it is never null.
     */
    void onResults(@NonNull List results);
}
