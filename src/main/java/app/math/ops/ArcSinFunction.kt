/*
 * Exposes the standard arcsine as a plain Double-to-Double function value.
 */
package app.math.ops

import kotlin.math.asin

val ArcSinFunction: (Double) -> Double = ::asin
