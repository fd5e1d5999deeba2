/*
 * Holds a related app's title, description, icon and optional install status; its deep link, id
 * and user handle come from a ResultPayload built from actions.
 */
package search.result

internal data class RelatedApp(
    private val actions: PseudoEntityActions,
    val title: String,
    val description: String?,
    val icon: ContactConstants,
    val adState: InstallStatus?
) : ContactBase() {
    private val delegate = ResultPayload(actions)

    override fun getDeepLink() = delegate.deepLink

    override fun getResultId() = delegate.source.resultId

    override fun getUserHandle() = delegate.userHandle

    override fun getActions() = actions
}
