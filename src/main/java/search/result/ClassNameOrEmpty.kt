package search.result

import kotlin.jvm.internal.d_2
import kotlin.reflect.KClass

object ClassNameOrEmpty : (KClass<*>) -> String {
    override fun invoke(kClass: KClass<*>): String {
        // A null name becomes an empty string, so the result is never null.
        return (kClass as d_2).c() ?: ""
    }
}
