/*
 * Immutable pair of a status name and its StatusValue.
 */
package app.status;

import app.state.StatusValue;

/**
 * 状态条目.
 */
public final class StatusEntry {
    // 状态key
    public final String name;
    // 状态值
    public final StatusValue state;

    public StatusEntry(String name, StatusValue state) {
        this.name = name;
        this.state = state;
    }
}
