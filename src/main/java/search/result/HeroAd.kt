package search.result

data class HeroAd(
    private val actions: PseudoEntityActions,
    val title: String,
    val description: String?,
    val icon: Asset,
    val callToAction: String,
    val adState: InstallStatus?
) : SearchResultEntity() {
    /**
     * Built once per instance from actions; body properties stay out of equals, hashCode and copy.
     */
    private val delegate = DeepLinkDelegate(actions)

    override fun toPropertyMap() = delegate.buildPropertyMap()

    /**
     * The kind is resolved through the delegate's source.
     */
    override fun getKind() = delegate.source.resolveKind()

    override fun toUnifiedEntity() = delegate.createUnifiedEntity()

    override fun getActions() = actions
}
