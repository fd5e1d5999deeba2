/*
 * A failed result carrying a message, printed as Error(errorMessage=...).
 */
package app.connectivity

import app.config2.CommonUtils

data class FailureResult(val errorMessage: String) : CommonUtils() {
    override fun toString(): String = "Error(errorMessage=$errorMessage)"
}
