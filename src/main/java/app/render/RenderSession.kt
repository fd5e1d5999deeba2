package app.render

/** A render session that is closed on the render thread. */
fun interface RenderSession {
    fun close()
}
