/*
 * Creates Image.AppIcon values for a component and user. createAppIcon takes an explicit coroutine
 * scope and dispatcher. createDefaultAppIcon fills these in with the app-wide scope from
 * BranchScopes and Dispatchers.IO, then delegates to createAppIcon. The overload that takes a
 * parceler just forwards to that instance.
 */
package io.branch.search.ui

import android.content.ComponentName
import android.os.UserHandle
import io.branch.search.internal.util.BranchScopes
import io.branch.search.ui.Image.AppIcon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineDispatcher

object AppIconFactory {
    fun createAppIcon(
        componentName: ComponentName,
        userHandle: UserHandle,
        scope: CoroutineScope,
        ioDispatcher: CoroutineDispatcher
    ): AppIcon {
        // The constructor takes the scope and dispatcher before the component and user, unlike
        // this method's parameter order.
        val result = AppIcon(
            scope, ioDispatcher, componentName, userHandle
        )
        return result
    }
    fun createDefaultAppIcon(componentName: ComponentName, user: UserHandle): AppIcon {
        val scope = BranchScopes.appScope
        val ioDispatcher = Dispatchers.IO
        return createAppIcon(componentName, user, scope, ioDispatcher)
    }

    /** The default icon of [componentName] for [user], made by [parceler]. */
    fun createDefaultAppIcon(parceler: AppIconFactory, componentName: ComponentName, user: UserHandle): AppIcon =
        parceler.createDefaultAppIcon(componentName, user)
}
