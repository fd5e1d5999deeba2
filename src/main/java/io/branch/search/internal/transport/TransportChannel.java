package io.branch.search.internal.transport;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.branch.search.internal.AnalyticsManager;
import io.branch.search.internal.BranchConfig;
import io.branch.search.internal.BranchSearchCore;
import io.branch.search.internal.RemoteConfigManager;
import io.branch.search.internal.network.ConnectivityMonitor;
import io.branch.search.internal.sqlite.DatabaseExecutor;
import io.branch.search.internal.util.DateFormatter;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The channels the library sends its requests on, each with its retry policy: the delay before the
 * first retry (ms, 0 for none), the number of retries, whether a failed request is retried, whether
 * a broken connection ends the retries at once, whether the answer is HTML rather than JSON, and
 * whether calls on it must never be restored from a stored session.
 */
public enum TransportChannel {
    ANALYTICS(1000, 3, true, false, false, false),
    APP_STORE_SEARCH(500, 1, true, true, false, false),
    APP_STORE_SEARCH_IMAGE(0, 0, false, true, false, false),
    BRANCH_CLICK_TRACKING(1000, 3, true, false, true, false),
    GROUP_IMAGE(0, 0, false, true, false, false),
    LOCAL_CONTENT(2000, 3, true, false, false, false),
    LOCAL_SEARCH_AD_IMAGE(0, 0, false, true, false, false),
    LOCAL_SEARCH_AD_IMAGE_PRELOAD(1000, 2, true, false, false, false),
    LOCAL_SEARCH_LINK_IMAGE(0, 0, false, true, false, false),
    LOCAL_SEARCH_LINK_IMAGE_PRELOAD(1000, 2, true, false, false, false),
    LOCAL_ZERO_STATE_AD_IMAGE(0, 0, false, true, false, false),
    LOCAL_ZERO_STATE_AD_IMAGE_PRELOAD(1000, 2, true, false, false, false),
    LOCAL_ZERO_STATE_LINK_IMAGE(0, 0, false, true, false, false),
    LOCAL_ZERO_STATE_LINK_IMAGE_PRELOAD(1000, 2, true, false, false, false),
    PING_SERVICE(1000, 3, true, false, false, false),
    REMOTE_SEARCH_IMAGE(0, 0, false, true, false, false),
    RICH_CONTENT_IMAGE(0, 0, false, true, false, false),
    NOT_A_CHANNEL(0, 0, false, true, false, true);

    /**
     * Connect, read and write timeout of every channel's client.
     */
    public static final Long DEFAULT_TIMEOUT_MS = 10_000L;

    public final int retryDelay;
    public final int maxRetries;
    private final boolean retryOnFailure;
    private final boolean failFast;
    private final boolean html;
    private final boolean restricted;

    TransportChannel(int retryDelay, int maxRetries, boolean retryOnFailure, boolean failFast,
                     boolean html, boolean restricted) {
        this.retryDelay = retryDelay;
        this.maxRetries = maxRetries;
        this.retryOnFailure = retryOnFailure;
        this.failFast = failFast;
        this.html = html;
        this.restricted = restricted;
    }

    public boolean retryOnFailure() {
        return retryOnFailure;
    }

    public boolean failFast() {
        return failFast;
    }

    public boolean isHtml() {
        return html;
    }

    public boolean isRestricted() {
        return restricted;
    }

    /**
     * The client of this channel: requests are blocked without an unrestricted connection, retried
     * by this channel's policy, encrypted and decrypted with the remote configuration's key, and
     * their data usage is recorded; the library's internal headers are removed on every host but
     * those under the domain of the configured API host.
     */
    public OkHttpClient getOkHttpClient(@NonNull RemoteConfigManager config,
                                        @NonNull AnalyticsManager analytics,
                                        @NonNull ConnectivityMonitor connectivity,
                                        @NonNull DatabaseExecutor database) {
        BranchSearchCore core = BranchSearchCore.instance;
        String apiHost = HttpUrl.get(core != null ? core.branchConfig.getUrl() : BranchConfig.DEFAULT_URL).host();
        // The host less its first label: HeaderInterceptor excludes a domain and its subdomains.
        String apiDomain = apiHost.substring(apiHost.indexOf('.') + 1);
        return new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .addInterceptor(new IoExceptionInterceptor())
                .addInterceptor(new AuthInterceptor(connectivity))
                .addInterceptor(new AnalyticsRetryInterceptor(this == ANALYTICS, analytics, this))
                .addInterceptor(this == LOCAL_CONTENT
                        ? new StreamingDecryptingInterceptor(config)
                        : new DecryptingInterceptor(config))
                .addInterceptor(new EncryptionInterceptor(config, analytics))
                .addNetworkInterceptor(new HeaderInterceptor(Collections.singleton(apiDomain),
                        TransportConstants.internalHeaders, TransportConstants.internalHeaders))
                .addNetworkInterceptor(new ChannelUsageInterceptor(database, config.getRemoteConfig(),
                        connectivity, this, new DateFormatter(0L)))
                .build();
    }

    /**
     * The channel of that name, or {@link #NOT_A_CHANNEL} for a null or unknown name.
     */
    public static TransportChannel fromName(@Nullable String name) {
        for (TransportChannel channel : values()) {
            if (channel.name().equals(name)) {
                return channel;
            }
        }
        return NOT_A_CHANNEL;
    }

    public static TransportChannel toChannel(@Nullable String name) {
        return fromName(name);
    }
}
