package api

/**
 * A delegate a workflow action calls: an analytics tracker takes events through track, a provider
 * hands back its values when invoked; each implements the one it is.
 */
interface ActionHandler {
    fun track(key: String, data: Map<*, *>) {}

    operator fun invoke(): Map<String, Any?> = emptyMap()
}
