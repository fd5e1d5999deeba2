/*
 * Base runtime exception that carries the affected Fragment alongside its message.
 */
package app.ui2

import androidx.fragment.app.Fragment

public abstract class FragmentException(
    @JvmField
    public val fragment: Fragment,
    message: String?
): RuntimeException(message)
