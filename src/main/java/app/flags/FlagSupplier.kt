package app.flags

/**
 * Supplies the value of the flag the implementation is set up for.
 */
interface FlagSupplier {
    fun resolveFlag(): Any
}
