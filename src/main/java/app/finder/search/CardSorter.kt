package app.finder.search

import android.app.usage.UsageStats
import app.finder.adapter.SearchCard
import app.search.score.SearchScoreManager
import app.search5.PhoneNumber
import com.mi.appfinder.ui.globalsearch.searchable.SearchableSourceManager
import java.io.File

/**
 * The finder's orderings, chosen by kind: 0 pending (package, 1-based slot) pairs, by slot; 2 recent apps, most recently used first; 3 result cards
 * in personalized order, by preset then default first score, highest first; 4 a contact's phone
 * numbers, the default one first; 5 a contact's e-mail addresses, alphabetically; 10 searchable
 * app configs by package; 15 session files, latest session first; 16 a session's event files,
 * oldest first.
 */
class CardSorter(private val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = when (kind) {
        0 -> ((a as Pair<*, *>).second as Int).compareTo((b as Pair<*, *>).second as Int)
        2 -> (b as UsageStats).lastTimeUsed.compareTo((a as UsageStats).lastTimeUsed)
        3 -> {
            val first = (a as SearchCard).source
            val second = (b as SearchCard).source
            val preset = SearchScoreManager.getPresetFirstScore(second).compareTo(SearchScoreManager.getPresetFirstScore(first))
            if (preset != 0) preset
            else SearchScoreManager.getDefaultFirstScore(second).compareTo(SearchScoreManager.getDefaultFirstScore(first))
        }
        4 -> (b as PhoneNumber).isDefault.compareTo((a as PhoneNumber).isDefault)
        5 -> (a as String).compareTo(b as String)
        10 -> (a as SearchableSourceManager.AppConfig).packageName.compareTo((b as SearchableSourceManager.AppConfig).packageName)
        15 -> (b as File).name.compareTo((a as File).name)
        16 -> (a as File).name.compareTo((b as File).name)
        else -> throw IllegalArgumentException("CardSorter kind $kind")
    }
}
