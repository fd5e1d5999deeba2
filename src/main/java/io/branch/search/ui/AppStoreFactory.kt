/*
 * Builds a BranchEntity.AppStore by passing every argument straight to its constructor in the same
 * order, with no checks or defaults. Only description and installState may be null.
 */
package io.branch.search.ui

import app.launcher.InstallState
import io.branch.search.internal.ui.EntityActions

internal object AppStoreFactory {
    /**
     * Silences the long-parameter-list warning raised by this signature's eleven parameters.
     */
    @Suppress("LongParameterList")
    fun createAppStore(
        entityActions: EntityActions,
        name: String,
        description: String?,
        image: Image,
        screenshots: List<Image>,
        rating: Float,
        updatedAt: Long,
        downloadsCount: String,
        appSizeInMB: String,
        packageName: String,
        installState: InstallState?
    ) = BranchEntity.AppStore(
        entityActions,
        name,
        description,
        image,
        screenshots,
        rating,
        updatedAt,
        downloadsCount,
        appSizeInMB,
        packageName,
        installState
    )
}
