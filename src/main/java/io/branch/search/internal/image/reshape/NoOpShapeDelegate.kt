/*
 * Default delegate for IconReshaper; debugging always reports off, so nothing is logged or saved.
 */
package io.branch.search.internal.image.reshape

import android.graphics.Bitmap

object NoOpShapeDelegate : ShapeDelegate {

    val enabled = false

    override fun isDebugEnabled(): Boolean = enabled
    override fun saveDebugImage(bitmap: Bitmap, filename: String) { }
}
