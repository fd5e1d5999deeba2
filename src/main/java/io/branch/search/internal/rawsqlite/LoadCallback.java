package io.branch.search.internal.rawsqlite;

import androidx.annotation.NonNull;

import io.branch.search.internal.rawsqlite.bundle.BundleAction;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Applies a bundle's actions through the manager, collecting failures in results, and fills in the
 * request id and the max age (the ttl) as they are read.
 */
class LoadCallback implements BundleHandler {
    private final RawSQLiteManager manager;
    private final ArrayList<String> results;
    private final String[] requestId;
    private final long[] maxAge;

    LoadCallback(RawSQLiteManager manager, ArrayList<String> results, String[] requestId, long[] maxAge) {
        this.manager = manager;
        this.results = results;
        this.requestId = requestId;
        this.maxAge = maxAge;
    }

    @Override
    public void onAction(@NonNull BundleAction action) {
        manager.processAction(action, results);
    }

    @Override
    public void onTtl(long ttl) {
        maxAge[0] = ttl;
    }

    @Override
    public void onRemoteConfig(@NonNull JSONObject config) {
        manager.branch.logger.parseRemoteConfig(config.toString());
    }

    @Override
    public void onRequestId(@NonNull String id) {
        requestId[0] = id;
    }
}
