package io.branch.search.internal

import android.content.Context
import io.branch.search.internal.util.AppContextHelper

/**
 * What the workflows need from the host app to open results: its context, the library's context
 * helper, and the handlers for shortcuts and deep views.
 */
interface AppDependenciesProvider {
    fun getShortcutHandler(): ShortcutHandler

    fun getContextDelegate(): AppContextHelper

    fun getDeepViewHandler(): DeepViewDisplayer

    fun getContext(): Context
}
