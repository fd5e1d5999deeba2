package app.algorithm

/** The recall algorithms of each search position (1 app drawer, 2 shortcut drawer, 43 settings). */
object AlgorithmRegistry {
    @JvmField
    val algorithms = LinkedHashMap<Int, List<*>>()
}
