/*
 * Holds a one-element properties array built from SessionDelegates' own class, exposed to Java as
 * a static field.
 */
package app.sessions

object SessionDelegates {
    @JvmField
    val properties: Array<Ac.h_2> = arrayOf(kotlin.jvm.internal.n_2(SessionDelegates::class.java))
}
