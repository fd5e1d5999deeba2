package listeners

import config.SearchConfig

/**
 * One listener of the quick settings manager: the config whose state map and dispatcher each
 * change goes to.
 */
class SearchEntry(@JvmField val config: SearchConfig)
