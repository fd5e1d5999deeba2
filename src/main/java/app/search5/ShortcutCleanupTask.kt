/*
 * Cleans up stored shortcuts according to mode. Mode 0 deactivates the default settings package's
 * ShortcutInfo-link shortcuts whose userSerial is below keepDate, stamping them with the current
 * time and writing them back. Any other mode deletes every shortcut whose userSerial is below
 * keepDate, regardless of package or type.
 */
package app.search5

import app.search3.ShortcutTypes
import io.objectbox.kotlin.query
import io.objectbox.query.QueryBuilder

class ShortcutCleanupTask(
    private val store: SsmlImporter,
    private val keepDate: Long,
    private val mode: Int,
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                // deactivate the linked package's dynamic shortcuts whose userSerial is below keepDate
                val items = store.dbLazy.value.shortcutBox.query {
                    equal(ShortcutEntitySchema.packageNameProperty, store.linkStore.defaultSettingsPackage, QueryBuilder.StringOrder.CASE_SENSITIVE)
                    equal(ShortcutEntitySchema.typeProperty, ShortcutTypes.shortcutInfoLink, QueryBuilder.StringOrder.CASE_SENSITIVE)
                    less(ShortcutEntitySchema.userSerialProperty, keepDate)
                }.use { it.find() }
                // A single timestamp is shared by all items in the batch.
                val now = System.currentTimeMillis()
                items.forEach {
                    // A non-negative deactivatedOn excludes the entry from searches that filter on
                    // deactivatedOn being negative.
                    it.deactivatedOn = now
                }
                // The changed entities are written back in one put call.
                store.dbLazy.value.shortcutBox.put(items)
                val config = SearchConfigHolder.config
                // Logging happens only when the level ordinal is at least 3.
                if (config.level.ordinal >= 3) {
                    config.writer.debug("SSML-Importer",
                        "Deactivated ${items.size} Settings ShortcutInfo shortcuts")
                }
            }

            else -> {
                // remove shortcuts whose userSerial is below keepDate
                with(store.dbLazy) {

                    val box = value.shortcutBox
                    value.shortcutBox
                        .query { less(ShortcutEntitySchema.userSerialProperty, keepDate) }
                        .use { it.findIds() }.asList().also {
                            box.removeByIds(it)
                        }
                }

            }
        }
    }
}
