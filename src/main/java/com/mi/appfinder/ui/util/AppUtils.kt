package com.mi.appfinder.ui.util

import app.camera.compat.CompatHelper

/** The strategy recall under the name the settings search calls (app.util6's runStrategyCombine). */
object AppUtils {
    @Suppress("UNCHECKED_CAST")
    fun runStrategyCombine(query: String, strategyCombine: CompatHelper, items: List<*>?): List<*> =
        app.util6.runStrategyCombine(query, strategyCombine, items as List<String>?)
}
