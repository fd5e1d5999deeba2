/*
 * Read-only view of a recorded event: its name, items, count, JSON form and an entity entry.
 */
package io.branch.search.internal;

import java.util.List;

import org.json.JSONObject;

public interface EventSnapshot {
    AnalyticsEntity.Entry createEntity(float f);

    List getItems();

    String getName();

    JSONObject toJson();

    int getCount();
}
