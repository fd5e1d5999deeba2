/*
 * Builds a BranchEntity.Contact by passing the entity actions, name, image and contact action list
 * straight to its constructor.
 */
package io.branch.search.ui

import io.branch.search.internal.ui.EntityActions

internal object ContactFactory {
    fun createContact(
        entityActions: EntityActions,
        name: String,
        image: Image,
        actions: List<ContactAction>
    ): BranchEntity.Contact {
        return BranchEntity.Contact(entityActions, name, image, actions)
    }
}
