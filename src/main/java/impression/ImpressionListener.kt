package impression

import app.ads2.NativeFinderEntity
import app.search.base.AdClickListener
import logging.Logger2

/** The zero page banner ad's click and impression listener: logs them for [entity]. */
class ImpressionListener(private val entity: NativeFinderEntity) : AdClickListener {
    override fun onAdClicked() {
        Logger2.info("SearchZeroPageListAdapter", "banner ad clicked: " + entity.title)
    }
}
