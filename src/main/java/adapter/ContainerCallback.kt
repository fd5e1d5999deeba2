package adapter

import app.finder.adapter.SearchCard
import java.util.function.Predicate

/**
 * A filter over the result page's cards, by kind. Kind 0 keeps the best-match card (view type
 * 1), whose section tells whether the first local app was already preloaded.
 */
class ContainerCallback(private val kind: Int) : Predicate<Any?> {
    override fun test(t: Any?): Boolean = kind == 0 && (t as? SearchCard)?.type == 1
}
