/*
 * Exposes the standard hyperbolic tangent as a Double-to-Double function value.
 */
package app.math.ops

import kotlin.math.tanh

val TanhFunction: (Double) -> Double = ::tanh
