package io.branch.search.internal.rawsqlite;

import androidx.annotation.NonNull;

import io.branch.search.internal.rawsqlite.bundle.BundleAction;

import org.json.JSONObject;

/**
 * Receives the parts of a bundle as {@link BundleLoader} reads them.
 */
public interface BundleHandler {
    void onAction(@NonNull BundleAction action);

    void onTtl(long ttl);

    void onRemoteConfig(@NonNull JSONObject config);

    void onRequestId(@NonNull String requestId);
}
