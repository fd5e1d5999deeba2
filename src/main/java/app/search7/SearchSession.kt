/*
 * Resolves search items using two untyped collaborators: resolveItem reads a boolean flag for the
 * item's key from cache, and owner turns the item and that flag into the result. resolveAll
 * applies this to a list, and getInstance keeps one shared session built from a Context.
 */
package app.search7

import android.content.Context
import android.util.SparseArray
import app.camera.compat.CompatHelper
import com.google.android.gms.internal.measurement.MultiKindTask
import com.mi.appfinder.overlay.GlobalSearchOverlayService
import io.sentry.SpanId
import io.sentry.protocol.SentryId
import settings.FlagStore
import java.util.UUID

class SearchSession(
    @JvmField val owner: Any?,
    @JvmField val config: Any?,
    @JvmField var cache: Any?
) {

    constructor(context: Context) : this(
        CompatHelper.getInstance(context),
        MultiKindTask(context, 12),
        FlagStore.holder.get(context)
    )

    constructor(service: GlobalSearchOverlayService, owner: GlobalSearchOverlayService) : this(
        owner,
        SparseArray<Any?>(),
        service
    )

    constructor() : this(SentryId(null as UUID?), SpanId(), null)

    fun resolve(item: ToggleItem): ToggleItem = resolveItem(item)

    fun resolveItem(item: SearchItem): SearchItem {
        val itemId = item.key
        val resolver = cache as FlagStore

        // A key missing from the flags map counts as false, so unknown items resolve without
        // secondary info.
        val showSecondaryInfo = resolver.flags[itemId] ?: false

        val callback = owner as CompatHelper
        return callback.withStatusText(item, showSecondaryInfo)
    }

    /** The toggles of a toggles section that this device can show: every ToggleItem in the list. */
    fun filterAvailable(items: List<*>): ArrayList<ToggleItem> = items.filterIsInstanceTo(ArrayList<ToggleItem>())

    // Resolve all search items in the list
    fun resolveAll(searchItems: ArrayList<SearchItem>): ArrayList<SearchItem> {
        // Results go into a new list in input order, so an empty input gives an empty list and the
        // input list is left as is.
        val resolved = ArrayList<SearchItem>()
        for (item in searchItems) {
            resolved.add(resolveItem(item))
        }
        return resolved
    }

    companion object {
        @JvmField
        var instance: SearchSession? = null

        @JvmStatic
        fun getInstance(context: Context): SearchSession {
            // Locking on the class means concurrent first calls create only one session; later
            // calls return it and ignore their context.
            synchronized(SearchSession::class.java) {
                if (instance == null) {
                    instance = SearchSession(context)
                }
                return instance!!
            }
        }
    }
}
