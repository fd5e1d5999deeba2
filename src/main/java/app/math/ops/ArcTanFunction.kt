/*
 * Exposes the standard arctangent as a plain Double-to-Double function value.
 */
package app.math.ops

import kotlin.math.atan

val ArcTanFunction: (Double) -> Double = ::atan
