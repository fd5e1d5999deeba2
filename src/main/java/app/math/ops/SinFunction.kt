/*
 * Exposes the standard sine as a plain Double-to-Double function value.
 */
package app.math.ops

import kotlin.math.sin

val SinFunction: (Double) -> Double = ::sin
