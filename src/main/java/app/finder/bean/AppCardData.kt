package app.finder.bean

import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.common.bean.IFinderEntity

/** The apps card: its title and the apps it lists. */
class AppCardData(@JvmField val title: String?, contents: List<*>?) : IFinderEntity {
    @JvmField
    @Suppress("UNCHECKED_CAST")
    val contents: List<FinderEntity> = (contents ?: emptyList<FinderEntity>()) as List<FinderEntity>

    override fun isEmpty(): Boolean = contents.isEmpty()
}
