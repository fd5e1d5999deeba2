/*
 * Describes a cap of byteLimit bytes over a number of days, limited to the transport channels and
 * connection types given as pipe-separated strings. The raw strings are kept for equality, hashing
 * and toString. channels and connectionTypes are computed from them on first access by expanding
 * alias names into their members and wrapping every entry in pipes. matches tests a request's
 * channel and connection type against those expanded strings, and a null list matches everything.
 */
package io.branch.search.internal

import io.branch.search.internal.transport.TransportChannel

/**
 * Rules for defining network access behaviour.
 */

internal class NetworkUsageCappingRule(

    /**
     * Number of days the rule covers.
     */
    @get:JvmName("getDays")
    internal val days: Int,

    /**
     * Maximum number of bytes allowed.
     */
    @get:JvmName("getByteLimit")
    internal val byteLimit: Long,

    // Raw values, which may still contain aliases.
    internal val channelsRaw: String?,
    internal val connectionTypesRaw: String?
) {

    /**
     * Lazy, so alias expansion runs at most once per instance and only when the value is read.
     */
    @get:JvmName("getChannels")
    internal val channels: String? by lazy { replaceAliases(localRules, channelsRaw) }
    @get:JvmName("getConnectionTypes")
    internal val connectionTypes: String? by lazy { replaceAliases(networkRules, connectionTypesRaw) }

    // Raw values as given to the rule.
    internal val originalChannels: String? = channelsRaw
    internal val originalConnectionTypes: String? = connectionTypesRaw

    companion object {

        // Aliases and the values they stand for.
        private val localRules = mapOf(
            "LOCAL_IMAGES" to arrayOf(
                TransportChannel.LOCAL_SEARCH_AD_IMAGE_PRELOAD,
                TransportChannel.LOCAL_ZERO_STATE_AD_IMAGE_PRELOAD,
                TransportChannel.LOCAL_SEARCH_LINK_IMAGE_PRELOAD,
                TransportChannel.LOCAL_ZERO_STATE_LINK_IMAGE_PRELOAD
            ).join(),
            "ADS_IMAGES" to arrayOf(
                TransportChannel.LOCAL_SEARCH_AD_IMAGE_PRELOAD,
                TransportChannel.LOCAL_ZERO_STATE_AD_IMAGE_PRELOAD
            ).join(),
            "ALL_LOCAL" to arrayOf(
                TransportChannel.LOCAL_SEARCH_AD_IMAGE_PRELOAD,
                TransportChannel.LOCAL_ZERO_STATE_AD_IMAGE_PRELOAD,
                TransportChannel.LOCAL_SEARCH_LINK_IMAGE_PRELOAD,
                TransportChannel.LOCAL_ZERO_STATE_LINK_IMAGE_PRELOAD,
                TransportChannel.LOCAL_CONTENT
            ).join()
        )

        private val networkRules = mapOf(
            "ALL_WIFI" to arrayOf(
                "wifi",
                "wifi:metered"
            ).join(),
            "ALL_CELLULAR" to arrayOf(
                "cellular",
                "cellular:metered"
            ).join(),
            "ALL_METERED" to arrayOf(
                "wifi:metered",
                "cellular:metered"
            ).join(),
            "ALL_NONMETERED" to arrayOf(
                "wifi",
                "cellular"
            ).join()
        )

        /**
         * Joins with the same pipe separator that replaceAliases splits on, so an alias expands
         * into several separate entries.
         */
        private fun Array<out Any>.join(): String = joinToString("|")

        /**
         * Each non-empty part gets a leading pipe, and one closing pipe is added at the end, so
         * every entry sits between pipes. Unknown parts are kept as given. Example:
         * "ALL_WIFI|cellular" becomes "|wifi|wifi:metered|cellular|", and null or "" returns null.
         */
        private fun replaceAliases(map: Map<String, String>, raw: String?): String? {
            if (raw.isNullOrEmpty()) {
                return null
            }
            return StringBuilder().apply {
                val parts = raw.split("|")
                parts.forEach { part ->
                    if (!part.isNullOrEmpty()) {
                        append("|")
                        if (map.containsKey(part)) {
                            append(map[part])
                        } else {
                            append(part)
                        }
                    }
                }
            }.append("|").toString()
        }

        fun matches(requestChannel: String, connectionType: String?, rule: NetworkUsageCappingRule): Boolean {
            val matchChannel = rule.channels.let {
                // Wrapping the request channel in pipes means only a whole entry matches, never a
                // substring of a longer entry.
                it == null || it == "||" || it.contains("|$requestChannel|")
            }
            // A null connection type skips the connection check entirely.
            val matchConnType = connectionType == null || rule.connectionTypes.let {
                it == null || it == "||" || it.contains("|$connectionType|")
            }
            return matchChannel && matchConnType
        }
    }

    /**
     * Equality and hashing use the raw strings, so two rules whose aliases expand to the same
     * entries are still unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NetworkUsageCappingRule) return false

        if (days != other.days) return false
        if (byteLimit != other.byteLimit) return false
        if (channelsRaw != other.channelsRaw) return false
        if (connectionTypesRaw != other.connectionTypesRaw) return false

        return true
    }

    override fun hashCode(): Int {
        var result = days.hashCode()
        result = 31 * result + byteLimit.hashCode()
        result = 31 * result + (channelsRaw?.hashCode() ?: 0)
        result = 31 * result + (connectionTypesRaw?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "KNetworkUsageCappingRule(days=$days, byte_limit=$byteLimit, _channels=$channelsRaw, _connectionTypes=${connectionTypesRaw})"
    }
}
