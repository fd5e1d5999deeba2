package preload

import com.mi.appfinder.common.bean.FinderEntity
import java.util.concurrent.CopyOnWriteArrayList

/** The native ad entities preloaded for the zero page's app row. */
object PreloadCache {
    @JvmField
    val entities: MutableList<FinderEntity> = CopyOnWriteArrayList()
}
