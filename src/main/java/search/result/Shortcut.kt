/*
 * A shortcut result with a title, images and an optional install status; retrievedLocally is true
 * unless the caller passes false.
 */
package search.result

internal data class Shortcut(
    private val actions: PseudoEntityActions,
    val title: String,
    val description: String?,
    val adState: InstallStatus?,
    val primaryImage: ContactConstants,
    val secondaryImage: ContactConstants?,
    val retrievedLocally: Boolean = true
) : ContactBase() {
    /**
     * Declared in the body, so equals, hashCode and toString skip it, and copy rebuilds it from
     * actions.
     */
    private val delegate = ResultPayload(actions)

    override fun getDeepLink() = delegate.deepLink

    override fun getResultId() = delegate.source.resultId

    override fun getUserHandle() = delegate.userHandle

    override fun getActions() = actions
}
