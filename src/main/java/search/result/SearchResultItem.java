/*
 * Builds a search result source from a raw data map, reading each field under a camel-case key
 * first and a snake-case key second. Most string fields fall back to "unspecified". The bundle
 * source id, user id and actions stay null when their keys are absent. The result id falls back to
 * a per-session counter, and the session id comes from the request data, which must be a
 * TrackingSession.
 */
package search.result;

import search.suggest.RequestData;
import java.util.List;
import java.util.Map;

public final class SearchResultItem implements ResultSource {
    public final List actions;
    public final String adState;
    public final String bundleSourceId;
    public final String containerType;
    public final String entityId;
    public final String entityType;
    public final String label;
    public final String packageName;
    public final int resultId;
    public final String sessionId;
    public final String shortcutType;
    public final Long userId;

    public SearchResultItem(DataHolder dataHolder, RequestData requestData) {
        // Values are cast straight from the map, so a key that holds the wrong type, such as an
        // Integer under "resultId", throws ClassCastException.
        Map map = dataHolder.getData();
        String packageName = (String) map.get("entityPackageName");
        String adState = "unspecified";
        if (packageName == null) {
            // The app store id replaces a missing package name; for example, a map with only
            // app_store_id gives that id as the package name.
            packageName = (String) map.get("app_store_id");
            if (packageName == null) {
                packageName = "unspecified";
            }
        }
        this.packageName = packageName;
        Long id = (Long) map.get("resultId");
        int resultId;
        // Tries "resultId", then "result_id"; only when both are absent is the next value drawn
        // from the session's removal counter, so each item without an id in a session gets a
        // different number.
        if (id == null && (id = (Long) map.get("result_id")) == null) {
            resultId = ((TrackingSession) requestData).getRemovalCounter().getAndIncrement();
        } else {
            // The long is narrowed to int, so values outside the int range wrap; for example,
            // 4294967297 becomes 1.
            resultId = (int) id.longValue();
        }
        this.resultId = resultId;
        String containerType = (String) map.get("containerType");
        if (containerType == null) {
            containerType = (String) map.get("container_type");
            if (containerType == null) {
                containerType = "unspecified";
            }
        }
        this.containerType = containerType;
        String entityType = (String) map.get("entityType");
        if (entityType == null) {
            entityType = (String) map.get("entity_type");
            if (entityType == null) {
                entityType = "unspecified";
            }
        }
        this.entityType = entityType;
        String bundleSourceId = (String) map.get("entityBundleSourceId");
        // Unlike most fields, the bundle source id has no "unspecified" default and may be null.
        this.bundleSourceId = bundleSourceId == null ? (String) map.get("bundle_source_id") : bundleSourceId;
        String entityId = (String) map.get("entityId");
        if (entityId == null) {
            entityId = (String) map.get("entity_id");
            if (entityId == null) {
                entityId = "unspecified";
            }
        }
        this.entityId = entityId;
        // The session id is also what getRequestId reports for this item.
        this.sessionId = ((TrackingSession) requestData).getSessionId();
        String shortcutType = (String) map.get("entityInternalType");
        if (shortcutType == null) {
            shortcutType = (String) map.get("shortcut_type");
            if (shortcutType == null) {
                shortcutType = "unspecified";
            }
        }
        this.shortcutType = shortcutType;
        String label = (String) map.get("entityLabel");
        if (label == null) {
            label = (String) map.get("shortcut_label");
            if (label == null) {
                label = "unspecified";
            }
        }
        this.label = label;
        // Actions come only from the "actions" key, with no snake-case fallback, and may be null.
        this.actions = (List) map.get("actions");
        String state = (String) map.get("entityAdState");
        // The ad state stays "unspecified" unless entityAdState or ad_state supplies a value.
        if (state != null || (state = (String) map.get("ad_state")) != null) {
            adState = state;
        }
        this.adState = adState;
        Long userId = (Long) map.get("entityUserId");
        // The user id is null when neither key is present, and getUserHandle then returns null.
        this.userId = userId == null ? (Long) map.get("user_id") : userId;
    }

    @Override
    public final String getRequestId() {
        return this.sessionId;
    }

    @Override
    public final int getResultId() {
        return this.resultId;
    }

    @Override
    public final Long getUserHandle() {
        return this.userId;
    }

    @Override
    public final String getShortcutType() {
        return this.shortcutType;
    }

    @Override
    public final String getBundleSourceId() {
        return this.bundleSourceId;
    }

    @Override
    public final String getLabel() {
        return this.label;
    }

    @Override
    public final String getEntityId() {
        return this.entityId;
    }

    @Override
    public final String getContainerType() {
        return this.containerType;
    }

    @Override
    public final String getPackageName() {
        return this.packageName;
    }

    @Override
    public final String getContentType() {
        return this.entityType;
    }

    @Override
    public final String getShortcutId() {
        // No shortcut id is read from the map, so this returns null for every item.
        return null;
    }

    @Override
    public final String getAdState() {
        return this.adState;
    }

    @Override
    public final List getAdditionalActions() {
        return this.actions;
    }
}
