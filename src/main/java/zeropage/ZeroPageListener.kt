package zeropage

import app.finder.json.MultiImageHolder
import com.mi.appfinder.common.bean.FinderContainer
import zeropagedata.ZeroPageData

/** Receives the zero page's ad containers once a load returns. */
interface ZeroPageListener {
    fun onDataLoaded(data: ZeroPageData?)

    /** The ad session's result: its primary list holds the containers. */
    @Suppress("UNCHECKED_CAST")
    fun h(result: MultiImageHolder) = onDataLoaded(ZeroPageData(result.primary as List<FinderContainer?>?))
}
