/*
 * Exposes the standard inverse hyperbolic tangent as a Double-to-Double function value.
 */
package app.math.ops

import kotlin.math.atanh

val ArcTanhFunction: (Double) -> Double = ::atanh
