package app.render.host

/** Owns the render targets (a RenderTargetMap, null when none were made). */
open class RenderHost {
    @JvmField
    var targets: Any? = null
}
