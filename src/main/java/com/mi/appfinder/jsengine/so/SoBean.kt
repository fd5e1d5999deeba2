package com.mi.appfinder.jsengine.so

/**
 * The "js_engine_config" setting: which engine to run ("HERMES" or another) and where its native
 * libraries are downloaded from, for 64-bit (v8a) and 32-bit (v7a) devices.
 */
class SoBean(
    val type: String? = null,
    val v8a: String? = null,
    val v7a: String? = null
)
