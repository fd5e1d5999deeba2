package com.mi.appfinder.common.bean

import app.flags.EventLogger

/** The ad slots one search asks for: each with its ad unit id and how its ads are loaded and shown. */
class AdRequestBean {
    @JvmField
    val mAdItems = ArrayList<AdRequestItem>()

    fun addAdId(isIconAd: Boolean, id: String, count: Int, containerType: Int, type: Int, defaultValue: List<*>?, mediaTestCode: Int) {
        addAdId(isIconAd, id, count, containerType, type, defaultValue, null, mediaTestCode)
    }

    fun addAdId(isIconAd: Boolean, id: String, count: Int, containerType: Int, type: Int, defaultValue: List<Any?>?, cacheStrategy: EventLogger?, mediaTestCode: Int) {
        addAdId(isIconAd, id, count, 0, containerType, type, defaultValue, cacheStrategy, mediaTestCode)
    }

    fun addAdId(isIconAd: Boolean, id: String, count: Int, retryCount: Int, containerType: Int, type: Int, defaultValue: List<*>?, cacheStrategy: EventLogger?, mediaTestCode: Int) {
        mAdItems.add(AdRequestItem(id, count, retryCount, containerType, type, defaultValue, cacheStrategy, mediaTestCode, isIconAd))
    }

    /** A slot whose ads, when isolated, are delivered on their own (the shopping suggestion's). */
    fun addAdId(isIconAd: Boolean, id: String, count: Int, retryCount: Int, containerType: Int, type: Int, defaultValue: List<*>?, cacheStrategy: EventLogger?, mediaTestCode: Int, isolated: Boolean) {
        val item = AdRequestItem(id, count, retryCount, containerType, type, defaultValue, cacheStrategy, mediaTestCode, isIconAd)
        item.isolated = isolated
        mAdItems.add(item)
    }

    /**
     * One ad slot: the ad unit id, how many ads and retries, the result container and entry types
     * the ads become, the entries shown when no ad comes, the cache strategy deciding when ads are
     * requested ahead, and the test code. isolated ads are delivered on their own.
     */
    class AdRequestItem(
        @JvmField val id: String,
        @JvmField val count: Int,
        @JvmField val retryCount: Int,
        @JvmField val containerType: Int,
        @JvmField val type: Int,
        @JvmField val defaultValue: List<*>?,
        @JvmField val cacheStrategy: EventLogger?,
        @JvmField val mediaTestCode: Int,
        @JvmField val isIconAd: Boolean
    ) {
        @JvmField
        var isolated = false

        override fun toString(): String = "AdRequestItem(id=$id, type=$type, containerType=$containerType)"
    }
}
