/*
 * Holds the script conversion and hash functions as FunctionValue constants. Each one passes its
 * argument unchanged to a single helper and returns that helper's result. @JvmField exposes them
 * as static fields for Java callers.
 */
package app.convert

import app.expression.FunctionValue

/**
 * The script library's conversion and hash functions, each under the name the standard library
 * registers it.
 */
object CallbackTask {
    @JvmField val toDouble = FunctionValue { convertToDouble(it) }
    @JvmField val toLong = FunctionValue { convertToLong(it) }
    @JvmField val toString = FunctionValue { convertToString(it) }
    @JvmField val toDoubleOrNull = FunctionValue { convertToNullableDouble(it) }
    @JvmField val toLongOrNull = FunctionValue { convertToNullableLong(it) }
    @JvmField val toBoolean = FunctionValue { firstElementSuspend(it) }
    @JvmField val toList = FunctionValue { convertToCollection(it) }
    @JvmField val hashOf = FunctionValue { firstElementHashCode(it) }
    @JvmField val sha256 = FunctionValue { sha256Suspend(it) }
    @JvmField val md5 = FunctionValue { convertToMd5(it) }
}
