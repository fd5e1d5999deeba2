package app.dispatch2

/** Something that holds resources until it is disposed. */
interface Disposable {
    fun dispose()
}
