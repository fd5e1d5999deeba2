package app.finder.adapter

import com.mi.appfinder.common.bean.IFinderEntity

/** One card of the search result page: its data, its type (also its view type) and its source name. */
class SearchCard(@JvmField val data: IFinderEntity?, @JvmField val type: Int, @JvmField val source: String) {
    companion object {
        @JvmStatic
        fun of(data: IFinderEntity?, type: Int, source: String): SearchCard = SearchCard(data, type, source)
    }
}
