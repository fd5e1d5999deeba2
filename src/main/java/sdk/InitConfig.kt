package sdk

import io.branch.search.internal.DeepViewDisplayer
import io.branch.search.internal.ShortcutHandler

/**
 * The options the main-process search client is started with (SearchProxy.init). The app sets
 * none: the client runs on the library's defaults.
 */
class InitConfig {
    val shortcutHandler: ShortcutHandler get() = ShortcutHandler.DEFAULT

    val deepViewHandler: DeepViewDisplayer get() = DeepViewDisplayer.defaultDisplayer
}
