/*
 * Base type for contact image descriptors, with a default priority of zero; loading the class also
 * sets up a lazy value in publication mode.
 */
package search.result;

import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public abstract class ContactConstants {
    public static final int DEFAULT_PRIORITY = 0;

    static {
        LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, PseudoImageDescriptor.INITIALIZER);
    }
}
