/*
 * Something closed when the core tears down; dispatchTeardown logs any JSONException thrown by
 * close.
 */
package io.branch.search.internal;

import org.json.JSONException;

public interface Teardown {
    void close() throws JSONException;
}
