package app.search.settings

/**
 * Told how a permission request that a settings switch waits on ends: onReady once it is granted,
 * restorePreference once it is refused, to put the switch back.
 */
interface Observer {
    fun onReady()

    fun restorePreference()
}
