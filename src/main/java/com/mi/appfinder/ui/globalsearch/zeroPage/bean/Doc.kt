package com.mi.appfinder.ui.globalsearch.zeroPage.bean

import com.google.gson.annotations.SerializedName
import com.mi.appfinder.common.annotation.KeepAll

/**
 * One news article of a feed page: its id, title, source, publish time (ms), icon and images; its
 * card style, its link and announcement, whether it is a Columbus ad, its sports banners, games,
 * medal table and match, and the impression and click tracking it reports (beacons by event, e.g.
 * "VISIBLE"); a hot search's heat and a priced app's price, discounted price and currency.
 */
@KeepAll
data class Doc(
    val docId: String?,
    val title: String?,
    val source: String?,
    val publishTime: Long,
    val icon: String?,
    val imgs: List<String>,
    val desc: String?,
    val style: Int = 0,
    val url: String? = null,
    val announce: String? = null,
    val linkInfo: LinkInfo? = null,
    val isColumbusAd: Boolean = false,
    val sportBanners: List<Banner>? = null,
    val olympicGameInfo: List<Game>? = null,
    val olympicMedalsInfo: List<Medal>? = null,
    val matchInfo: MatchInfo? = null,
    val impTrackUrl: List<String>? = null,
    val impTrack: List<TrackInfo>? = null,
    val clickTrack: List<TrackInfo>? = null,
    val beacons: Map<String, List<String>>? = null,
    val heats: String? = null,
    val price: Float = 0f,
    val dcprice: Float = 0f,
    val currency: String? = null,
) {
    /** The click tracking urls, beside impTrackUrl's impression ones; filled by Gson. */
    @SerializedName("clickTrackUrl")
    private val clickTrackUrls: List<String>? = null

    fun getClickTrackUrl(): List<String>? = clickTrackUrls

    fun filterBeacons(event: String): List<String>? = beacons?.get(event)

    companion object {
        /** A card of the given style with no article behind it, e.g. the "more" card. */
        @JvmStatic
        fun create(style: Int, title: String?): Doc = Doc(null, title, null, 0, null, emptyList(), null, style)
    }
}
