package boundary

import java.lang.reflect.InvocationHandler
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil

/** Casts a WebView provider's invocation handler to the support library's boundary interface. */
object BoundaryReflection {
    @JvmStatic
    fun castTo(type: Class<*>, handler: Any?): Any? {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(type, handler as InvocationHandler?)
    }
}
