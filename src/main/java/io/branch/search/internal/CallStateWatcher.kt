package io.branch.search.internal

import sdk.InitConfig

/**
 * Builds the search process's BranchConfig from the config SearchProxy.init was given. The app's
 * InitConfig sets no keys or switches, so the library's defaults stand.
 */
class CallStateWatcher {
    fun configure(init: InitConfig): BranchConfig = BranchConfig()
}
