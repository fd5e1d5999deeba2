package app.flow.internal

/** The LoopAction input that says how the loop treats each item's result (loop mode). */
enum class AdResultListener {
    MAP, FILTER, FOR_EACH
}
