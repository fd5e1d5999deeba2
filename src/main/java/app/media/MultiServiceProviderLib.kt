package app.media

import app.dispatch.MultiTaskHandler
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.components.b_2

/** Functions of MultiServiceProvider that nothing in the app calls, kept whole. */
class MultiServiceProviderLib {
    fun wrapComponents(componentRegistrar: ComponentRegistrar): List<b_2> {
        val wrappedComponents = ArrayList<b_2>()
        // Order is kept. Components with a non-null `a` are copied with the sixth argument
        // replaced by a MultiTaskHandler(21, ...) wrapping the name and the original, and the rest
        // pass through unchanged.
        for (component in componentRegistrar.components as List<b_2>) {
            var targetComponent = component
            val className = component.a
        
            if (className != null) {
                val error = MultiTaskHandler(21, className, targetComponent)
                targetComponent = b_2(
                    className, component.b, component.c, component.d, component.e, error, component.g
                )
            }
            wrappedComponents.add(targetComponent)
        }
        return wrappedComponents
    }
}
