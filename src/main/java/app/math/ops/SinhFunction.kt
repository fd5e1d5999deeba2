/*
 * Exposes the standard hyperbolic sine as a Double-to-Double function value.
 */
package app.math.ops

import kotlin.math.sinh

val SinhFunction: (Double) -> Double = ::sinh
