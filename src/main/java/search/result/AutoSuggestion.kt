package search.result

internal data class AutoSuggestion(
    private val actions: PseudoEntityActions,
    val query: String
) : SearchResultEntity() {
    /**
     * Built from query and actions; it is not part of data-class equality.
     */
    private val item = AutosuggestionItem(query, actions)

    override fun toPropertyMap() = item.collectProperties()

    override fun getKind() = item.kind()

    /**
     * The unified entity comes from the item's own delegate.
     */
    override fun toUnifiedEntity() = item.delegate.entity()

    override fun getActions() = actions
}
