package app.compare

import android.content.pm.ShortcutInfo

/**
 * Orders an app's launcher shortcuts for the SSML import (kind 6, the one the importer uses): by
 * rank, lowest first, as the pinned shortcut import sorts them.
 */
class IndexedComparator(private val kind: Int) : Comparator<ShortcutInfo> {
    override fun compare(a: ShortcutInfo, b: ShortcutInfo): Int = a.rank.compareTo(b.rank)
}
