/*
 * Holds a hero ad's title, icon and call to action; its deep link, result id and user handle are
 * read from a ResultPayload made from actions.
 */
package search.result

data class HeroAd(
    private val actions: PseudoEntityActions,
    val title: String,
    val description: String?,
    val icon: ContactConstants,
    val callToAction: String,
    val adState: InstallStatus?
) : ContactBase() {
    private val delegate = ResultPayload(actions)

    override fun getDeepLink() = delegate.deepLink

    override fun getResultId() = delegate.source.resultId

    override fun getUserHandle() = delegate.userHandle

    override fun getActions() = actions
}
