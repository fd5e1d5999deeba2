/*
 * Gives a class's simple name, or an empty string when Kotlin reports none, as for anonymous
 * classes.
 */
package search.result

import kotlin.reflect.KClass

object ClassNameOrEmpty : (KClass<*>) -> String {
    override fun invoke(kClass: KClass<*>): String {
        return kClass.simpleName ?: ""
    }
}
