/*
 * Adapts a search result group to BranchContainer: the getters below forward headerImage, entities
 * and groupName, while header overrides the base property directly.
 */
package io.branch.search.internal.ui

import io.branch.search.ui.BranchContainer
import io.branch.search.ui.BranchEntity
import io.branch.search.ui.Image
import kotlinx.parcelize.Parcelize

/**
 * The library's container: its header, header image, entities and container type.
 */
@Parcelize
internal class SearchResultsGroup(
    override val header: String?,
    val headerImage: Image?,
    val entities: List<BranchEntity>,
    val groupName: String
) : BranchContainer() {
    override val image: Image? get() = headerImage
    override val content: List<BranchEntity> get() = entities
    /**
     * The group's name serves as its container type and is passed through unchanged.
     */
    override val containerType: String get() = groupName
}
