package io.branch.search.internal;

import org.json.JSONObject;

import search.suggest.UnifiedEntity;

/**
 * A result that analytics records: as JSON when it is shown, as JSON with the reason when it is
 * removed, and as one unified entity.
 */
public interface ResultEntity {
    JSONObject getParseJson();

    JSONObject getRemovalJson(String reason);

    UnifiedEntity prepareUnifiedEntity();
}
