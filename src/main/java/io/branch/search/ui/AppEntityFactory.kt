package io.branch.search.ui

import android.content.ComponentName
import android.os.UserHandle
import io.branch.search.internal.LinkType
import io.branch.search.internal.RawEntity
import io.branch.search.internal.ui.EntityActions
import io.branch.search.ui.BranchEntity.App
import app.launcher.InstallState

internal object AppEntityFactory {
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
    /**
     * Builds an App for suggested apps, with actions backed by a RawEntity keyed by the
     * component's package.
     */
    fun createSuggestedApp(label: String, user: UserHandle, component: ComponentName): App {
        val packageId = component.packageName
        val linkData = emptyList<String>()
        val uri = LinkType.SUGGESTED_APPS
        // packageId and subType both take the package name. id, url, packageName and className
        // stay null, and the action type is empty.
        val actions = RawEntity(
            collection = "app",
            actionType = "",
            id = null,
            packageId = packageId,
            user = user,
            title = label,
            url = null,
            packageName = null,
            className = null,
            whyShowing = null,
            linkData = linkData,
            uri = uri,
            subType = component.packageName,
            sourceEntityType = "suggested_apps",
            rawEntityType = "app"
        )
        val entityActions = EntityActions.AppEntityParams(actions)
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
