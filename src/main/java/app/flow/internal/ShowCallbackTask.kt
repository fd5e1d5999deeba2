package app.flow.internal

/** The LoopAction input that says in which order mapped results come out (loop order). */
enum class ShowCallbackTask {
    INPUT_ORDER, RESULT_ORDER
}
