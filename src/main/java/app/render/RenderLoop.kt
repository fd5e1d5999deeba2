package app.render

/** A render pass loop; process() runs one pass and stops the loop once closeRequested is set. */
abstract class RenderLoop {
    @JvmField
    var closeRequested = false

    abstract fun process()
}
