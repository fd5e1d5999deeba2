package search.result

internal data class SearchMore(
    private val actions: PseudoEntityActions,
    val name: String,
    val image: Asset
) : SearchResultEntity() {
    /**
     * Built from actions only; name and image do not reach the delegate.
     */
    private val delegate = DeepLinkDelegate(actions)

    override fun toPropertyMap() = delegate.buildPropertyMap()

    /**
     * The kind is resolved via the delegate's source.
     */
    override fun getKind() = delegate.source.resolveKind()

    override fun toUnifiedEntity() = delegate.createUnifiedEntity()

    override fun getActions() = actions
}
