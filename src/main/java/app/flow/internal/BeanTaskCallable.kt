package app.flow.internal

/** The LoopAction input that says how the loop hands its results back (loop collect). */
enum class BeanTaskCallable {
    AWAIT_ALL, EMIT
}
