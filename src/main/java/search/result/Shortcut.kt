package search.result

internal data class Shortcut(
    private val actions: PseudoEntityActions,
    val title: String,
    val description: String?,
    val adState: InstallStatus?,
    val primaryImage: Asset,
    val secondaryImage: Asset?,
    val retrievedLocally: Boolean = true
) : SearchResultEntity() {
    /**
     * Built from actions once; as a body property it is not part of equality.
     */
    private val delegate = DeepLinkDelegate(actions)

    override fun toPropertyMap() = delegate.buildPropertyMap()

    override fun getKind() = delegate.source.resolveKind()

    override fun toUnifiedEntity() = delegate.createUnifiedEntity()

    override fun getActions() = actions
}
