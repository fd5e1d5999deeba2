package search.result

internal data class RelatedApp(
    private val actions: PseudoEntityActions,
    val title: String,
    val description: String?,
    val icon: Asset,
    val adState: InstallStatus?
) : SearchResultEntity() {
    /**
     * Derived from actions at construction; it is excluded from equals and hashCode, and copy()
     * rebuilds it.
     */
    private val delegate = DeepLinkDelegate(actions)

    override fun toPropertyMap() = delegate.buildPropertyMap()

    /**
     * The kind is taken from the delegate's source.
     */
    override fun getKind() = delegate.source.resolveKind()

    override fun toUnifiedEntity() = delegate.createUnifiedEntity()

    override fun getActions() = actions
}
