// Guava's function as the app names it.
package functions;

import com.google.common.base.Function;

public interface ValueFunction extends Function<Object, Object> {
}
