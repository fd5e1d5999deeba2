/*
 * Holds a context, a context helper, a shortcut handler and a deep view displayer, and returns
 * them unchanged through the AppDependenciesProvider getters. The explicit constructor takes all
 * four values. The nullable-context constructor reads them from SearchProxy. Fields are assigned
 * once and never reassigned.
 */
package io.branch.search.internal

import android.content.Context
import io.branch.search.internal.multiprocess.SearchProxy
import io.branch.search.internal.util.AppContextHelper

/**
 * A struct containing common apis for SDKs operating in the app's process.
 */
class AppDependencies : AppDependenciesProvider {

    /**
     * A null context falls back to SearchProxy.context. All four values are read from SearchProxy
     * once, here, so later changes to SearchProxy are not seen by this instance.
     */
    constructor(context: Context?) : this(
        context = context ?: SearchProxy.context,
        contextDelegate = SearchProxy.contextDelegate,
        shortcutHandler = SearchProxy.initConfig.shortcutHandler,
        deepViewHandler = SearchProxy.initConfig.deepViewHandler
    )

    constructor(
        context: Context,
        contextDelegate: AppContextHelper,
        shortcutHandler: ShortcutHandler,
        deepViewHandler: DeepViewDisplayer
    ) {
        this.ctx = context
        this.shortcutHandler = shortcutHandler
        this.ctxHelper = contextDelegate
        this.deepViewHandler = deepViewHandler
    }

    private val ctx: Context
    private val ctxHelper: AppContextHelper
    private val shortcutHandler: ShortcutHandler
    private val deepViewHandler: DeepViewDisplayer
    override fun getShortcutHandler(): ShortcutHandler {
        return shortcutHandler
    }

    override fun getContextDelegate(): AppContextHelper {
        return ctxHelper
    }

    override fun getDeepViewHandler(): DeepViewDisplayer {
        return deepViewHandler
    }

    override fun getContext(): Context {
        return ctx
    }
}
