/*
 * Describes one image fetch as a URL plus the link type that produced it. At construction the link
 * type is mapped to a transport channel through a fixed table, and types not in the table get
 * NOT_A_CHANNEL. Whether the image is adaptive is worked out lazily on first access. An explicit
 * bnc_adaptive query flag wins, and otherwise a default based on the channel applies.
 */
package io.branch.search.internal.image

import android.net.Uri
import io.branch.search.internal.LinkType
import io.branch.search.internal.transport.TransportChannel
import java.util.Locale

internal class ImageRequest(val url: String, val type: LinkType) {
    val channel: TransportChannel = channelFor(type)

    // The "bnc_adaptive" query parameter wins; without it the channel decides.
    val adaptive: Lazy<Boolean> = lazy {
        // getQueryParameter returns null when the parameter is absent and throws for opaque URIs
        // such as "mailto:x". Lowercasing makes the match case-insensitive.
        val adaptiveString = Uri.parse(url).getQueryParameter("bnc_adaptive")
            ?.lowercase(Locale.ROOT)

        adaptiveString?.let {
            // "TRUE" and "1" give true. Any other present value, such as "no" or an empty value,
            // gives false and does not fall back to the channel default.
            it == "true" || it == "1"
        } ?: isAdaptiveByDefault()
    }

    /**
     * Reads through the same Lazy, so the URL is parsed at most once per request.
     */
    val isAdaptive: Boolean by adaptive

    public companion object {
        /**
         * SUGGESTED_INSTALL shares APP_STORE_SEARCH_IMAGE with APP_STORE_SEARCH, so both get the
         * same adaptive default.
         */
        private val channelMap: Map<LinkType, TransportChannel> = mapOf(
            LinkType.REMOTE_SEARCH to TransportChannel.REMOTE_SEARCH_IMAGE,
            LinkType.LOCAL_SEARCH_AD to TransportChannel.LOCAL_SEARCH_AD_IMAGE,
            LinkType.LOCAL_SEARCH_LINK to TransportChannel.LOCAL_SEARCH_LINK_IMAGE,
            LinkType.LOCAL_ZERO_STATE_AD to TransportChannel.LOCAL_ZERO_STATE_AD_IMAGE,
            LinkType.LOCAL_ZERO_STATE_LINK to TransportChannel.LOCAL_ZERO_STATE_LINK_IMAGE,
            LinkType.APP_STORE_SEARCH to TransportChannel.APP_STORE_SEARCH_IMAGE,
            LinkType.SUGGESTED_INSTALL to TransportChannel.APP_STORE_SEARCH_IMAGE,
            LinkType.SUGGESTED_CONTENT to TransportChannel.RICH_CONTENT_IMAGE,
            LinkType.GROUPS to TransportChannel.GROUP_IMAGE,
            LinkType.LOCAL_SEARCH_AD_PRELOAD to TransportChannel.LOCAL_SEARCH_AD_IMAGE_PRELOAD,
            LinkType.LOCAL_SEARCH_LINK_PRELOAD to TransportChannel.LOCAL_SEARCH_LINK_IMAGE_PRELOAD,
            LinkType.LOCAL_ZERO_STATE_AD_PRELOAD to TransportChannel.LOCAL_ZERO_STATE_AD_IMAGE_PRELOAD,
            LinkType.LOCAL_ZERO_STATE_LINK_PRELOAD to TransportChannel.LOCAL_ZERO_STATE_LINK_IMAGE_PRELOAD
        )

        private fun channelFor(type: LinkType): TransportChannel {
            return channelMap[type] ?: TransportChannel.NOT_A_CHANNEL
        }
    }

    private fun isAdaptiveByDefault(): Boolean {
        // Only these four channels default to true. Preload channels, LOCAL_ZERO_STATE_LINK_IMAGE
        // and NOT_A_CHANNEL default to false. For example, a LOCAL_SEARCH_AD request without the
        // flag is adaptive, but a LOCAL_SEARCH_AD_PRELOAD request is not.
        return when (channel) {
            TransportChannel.APP_STORE_SEARCH_IMAGE,
            TransportChannel.LOCAL_SEARCH_AD_IMAGE,
            TransportChannel.LOCAL_SEARCH_LINK_IMAGE,
            TransportChannel.LOCAL_ZERO_STATE_AD_IMAGE -> {
                true
            }
            else -> {
                false
            }
        }
    }
}
