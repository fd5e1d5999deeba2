/*
 * A result entry with only a name and an image; its deep link, id and user handle are read through
 * a ResultPayload created from actions.
 */
package search.result

internal data class SearchMore(
    private val actions: PseudoEntityActions,
    val name: String,
    val image: ContactConstants
) : ContactBase() {
    private val delegate = ResultPayload(actions)

    override fun getDeepLink() = delegate.deepLink

    override fun getResultId() = delegate.source.resultId

    override fun getUserHandle() = delegate.userHandle

    override fun getActions() = actions
}
