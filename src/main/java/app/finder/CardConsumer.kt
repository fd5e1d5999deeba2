package app.finder

import android.content.Intent
import app.finder.adapter.CardScrollTracker
import app.finder.adapter.SearchCard
import app.finder.dispatch.SearchableSourceRegistry
import java.util.function.Consumer

/**
 * forEach actions of the finder, chosen by kind: 0 tells a profile listener that the user profiles
 * changed, 1 appends a result card's source to the card order, and 2 takes a package broadcast and
 * registers an added or replaced package as a searchable source.
 */
class CardConsumer(private val kind: Int) : Consumer<Any?> {
    override fun accept(item: Any?) {
        when (kind) {
            0 -> (item as Runnable).run()
            1 -> CardScrollTracker.cardOrder.add((item as SearchCard).source)
            else -> {
                val intent = item as Intent? ?: return
                val pkg = intent.data?.schemeSpecificPart ?: return
                if (intent.action != Intent.ACTION_PACKAGE_REMOVED) {
                    SearchableSourceRegistry.registerPackage(pkg, false)
                }
            }
        }
    }
}
