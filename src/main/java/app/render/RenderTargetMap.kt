package app.render

import app.camera.PendingRelease

/** A render host's output targets by surface; each is released when the host shuts down. */
typealias RenderTargetMap = Map<Any?, PendingRelease>
