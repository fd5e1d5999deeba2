/*
 * Turns a query string into a suggestion result; its deep link, id and user handle come from an
 * AutosuggestionItem built once per instance.
 */
package search.result

internal data class AutoSuggestion(
    private val actions: PseudoEntityActions,
    val query: String
) : ContactBase() {
    private val item = AutosuggestionItem(query, actions)

    override fun getDeepLink() = item.deepLink

    override fun getResultId() = item.resultId

    override fun getUserHandle() = item.delegate.userHandle

    override fun getActions() = actions
}
