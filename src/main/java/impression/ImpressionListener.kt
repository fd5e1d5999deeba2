package impression

import app.ads2.NativeFinderEntity
import app.search.base.AdClickListener
import logging.Logger

/** The zero page banner ad's click and impression listener: logs them for [entity]. */
class ImpressionListener(private val entity: NativeFinderEntity) : AdClickListener {
    override fun onAdClicked() {
        Logger.info("SearchZeroPageListAdapter", "banner ad clicked: " + entity.title)
    }
}
