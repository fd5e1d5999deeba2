package app.finder.bean

import com.mi.appfinder.common.bean.IFinderEntity

/** The "search in the browser" card: the text it offers to search. */
class JumpData(@JvmField val text: String) : IFinderEntity {
    override fun isEmpty(): Boolean = false
}
