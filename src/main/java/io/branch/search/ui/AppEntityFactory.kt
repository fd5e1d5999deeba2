/*
 * Builds BranchEntity.App objects, either from parts already at hand or, for suggested apps, from
 * just a label, a user and a component. The suggested path wraps a minimal RawEntity in
 * EntityActions.AppEntityParams. It also asks AppIconFactory for a default icon and leaves the
 * install state null.
 */
package io.branch.search.ui

import android.content.ComponentName
import android.os.UserHandle
import io.branch.search.internal.AppLink
import io.branch.search.internal.LinkType
import io.branch.search.internal.RawEntity
import io.branch.search.internal.ui.EntityActions
import io.branch.search.ui.BranchEntity.App
import app.launcher.InstallState

internal object AppEntityFactory {
    /**
     * Passes each argument straight to the App constructor, in the same order.
     */
    internal fun createApp(
        entityActions: EntityActions,
        title: String,
        primaryImage: Image,
        packageName: String,
        name: ComponentName?,
        userHandle: UserHandle,
        installState: InstallState?
    ): App {
        val result = App(
            entityActions, title, primaryImage, packageName, name, userHandle, installState
        )
        return result
    }
    fun createSuggestedApp(label: String, user: UserHandle, component: ComponentName): App {
        val packageId = component.packageName
        // No app links are attached, so the entity carries only the suggested-apps link type.
        val linkData = emptyList<AppLink>()
        val uri = LinkType.SUGGESTED_APPS
        // The package name is both the package and the source; there is no request, request id
        // or image, and the rank is 0.
        val actions = RawEntity(
            null,
            "",
            0,
            packageId,
            user,
            label,
            null,
            null,
            null,
            null,
            linkData,
            uri,
            component.packageName,
            "suggested_apps",
            "app"
        )
        val entityActions = EntityActions.AppEntityParams(actions)
        // The icon is created with the app-wide scope and the IO dispatcher, through
        // createDefaultAppIcon.
        val primaryImage = AppIconFactory.createDefaultAppIcon(component, user)
        val packageName = component.packageName
        val TITLE = label
        val NAME = component
        val USER_HANDLE = user
        // Suggested apps never carry an install state.
        val INSTALL_STATE = null
        val result = App(
            entityActions, TITLE, primaryImage, packageName, NAME, USER_HANDLE, INSTALL_STATE
        )
        return result
    }
}
