/*
 * Immutable value for the cache remote settings: a default keep-alive and an automatic-clear flag,
 * with equality and hashing over both fields.
 */
package io.branch.search.internal;

import app.dispatch2.StringFormatter;

public final class CacheRemoteConfig {
    public final boolean automaticClearCache;
    public final long maxDefaultKeepAlive;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CacheRemoteConfig)) {
            return false;
        }
        CacheRemoteConfig cacheRemoteConfig = (CacheRemoteConfig) obj;
        return this.maxDefaultKeepAlive == cacheRemoteConfig.maxDefaultKeepAlive && this.automaticClearCache == cacheRemoteConfig.automaticClearCache;
    }

    @Override
    public int hashCode() {
        // For example, a keep-alive of 5 with the flag true gives Long.hashCode(5) = 5, so the
        // result is 5 * 31 + 1 = 156. With the flag false it is 155.
        int hashCode = Long.hashCode(this.maxDefaultKeepAlive) * 31;
        int i = this.automaticClearCache ? 1 : 0;
        if (i != 0) {
            i = 1;
        }
        return hashCode + i;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("CacheRemoteConfig(maxDefaultKeepAlive=");
        sb.append(this.maxDefaultKeepAlive);
        sb.append(", automaticClearCache=");
        return StringFormatter.appendBoolean(sb, this.automaticClearCache, ')');
    }

    /**
     * Arguments come in the order keep-alive first, then the flag.
     */
    public CacheRemoteConfig(long j, boolean z) {
        this.maxDefaultKeepAlive = j;
        this.automaticClearCache = z;
    }

    public final boolean isAutomaticClearCache() {
        return this.automaticClearCache;
    }

    public final long getMaxDefaultKeepAlive() {
        return this.maxDefaultKeepAlive;
    }
}
