/*
 * Holds one snapshot of app-usage tracking status and derives effectiveEnabled from it: a default
 * snapshot counts as enabled when the app-ops mode is MODE_ALLOWED, and a retrieved one when its
 * enabled flag is set. getState maps isDefault and effectiveEnabled onto AppUsageState values, and
 * isEnabledFor lets callers choose between the raw and the derived flag.
 */
package io.branch.search.internal.local.appUsage;

import android.app.AppOpsManager;

import androidx.annotation.NonNull;

public final class AppUsageServiceStatus {
    public final boolean enabled;
    public final boolean isDefault;
    public final int permission;
    public final boolean effectiveEnabled;

    /**
     * Current status of the usage service
     *
     * @param enabled    Whether the user allows app usage to be tracked on the device
     * @param isDefault  Indicates if this object represents a default value rather than a
     *                   retrieved one.
     * @param permission The current app-ops mode of the usage permission
     * @see android.app.AppOpsManager
     */
    public AppUsageServiceStatus(
            final boolean enabled,
            final boolean isDefault,
            final int permission
    ) {
        this.enabled = enabled;
        this.isDefault = isDefault;
        this.permission = permission;

        // For a default snapshot the enabled flag is ignored: isDefault true, enabled false and
        // MODE_ALLOWED give effectiveEnabled true. For a retrieved snapshot the permission is
        // ignored.
        final boolean enabledDefault = isDefault && (permission == AppOpsManager.MODE_ALLOWED);
        final boolean enabledNonDefault = !isDefault && enabled;

        effectiveEnabled = enabledDefault || enabledNonDefault;
    }

    public boolean isEnabledFor(final boolean effective) {
        return effective ? effectiveEnabled : enabled;
    }

    @NonNull
    public AppUsageState getState() {
        // Example: isDefault false with enabled true yields ALLOWED whatever the permission is.
        if (!isDefault && effectiveEnabled) {
            return AppUsageState.ALLOWED;
        } else if (isDefault && effectiveEnabled) {
            return AppUsageState.DEFAULT_ALLOWED;
        } else if (!isDefault && !effectiveEnabled) {
            return AppUsageState.NOT_ALLOWED;
        } else if (isDefault && !effectiveEnabled) {
            return AppUsageState.DEFAULT_NOT_ALLOWED;
        } else {
            return AppUsageState.UNKNOWN;
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof AppUsageServiceStatus)) return false;

        final AppUsageServiceStatus that = (AppUsageServiceStatus) o;

        // effectiveEnabled is left out because it follows from the three compared fields, so equal
        // objects always agree on it too.
        if (this.enabled != that.enabled) return false;
        if (this.isDefault != that.isDefault) return false;
        if (this.permission != that.permission) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, keeping the two consistent.
        int result = enabled ? 1 : 0;
        result = 31 * result + (isDefault ? 1 : 0);
        result = 31 * result + Integer.hashCode(permission);
        return result;
    }

    @Override
    public String toString() {
        return "AppUsageServiceStatus(" +
                "enabled=" + enabled + ", " +
                "isDefault=" + isDefault + ", " +
                "permission=" + permission + ')';
    }
}
