package search.result

internal data class AppStore(
    private val actions: PseudoEntityActions,
    val name: String,
    val description: String?,
    val primaryImage: Asset,
    val screenshots: List<Asset>,
    val averageRating: Float,
    val ratingsCount: Long,
    val downloadsCount: String,
    val appSizeInMB: String,
    val adState: InstallStatus?
) : SearchResultEntity() {
    /**
     * Built once from actions; declared in the body, so it is left out of equals, hashCode and
     * copy, and copy() builds a fresh one.
     */
    private val delegate = DeepLinkDelegate(actions)

    override fun toPropertyMap() = delegate.buildPropertyMap()

    /**
     * The kind comes from the delegate's source, not from any field here.
     */
    override fun getKind() = delegate.source.resolveKind()

    override fun toUnifiedEntity() = delegate.createUnifiedEntity()

    override fun getActions() = actions
}
