/*
 * Describes an app store result whose deep link, result id and user handle are all read through a
 * ResultPayload built from actions.
 */
package search.result

internal data class AppStore(
    private val actions: PseudoEntityActions,
    val name: String,
    val description: String?,
    val primaryImage: ContactConstants,
    val screenshots: List<ContactConstants>,
    val averageRating: Float,
    val ratingsCount: Long,
    val downloadsCount: String,
    val appSizeInMB: String,
    val adState: InstallStatus?
) : ContactBase() {
    /**
     * This is a body property, so data-class equals, hashCode and toString ignore it, and each
     * copy builds its own from actions.
     */
    private val delegate = ResultPayload(actions)

    override fun getDeepLink() = delegate.deepLink

    override fun getResultId() = delegate.source.resultId

    override fun getUserHandle() = delegate.userHandle

    override fun getActions() = actions
}
