package io.branch.search.internal.ui

/**
 * Identifies the source of an image for display.
 * This class is not serializable.
 *
 * @see ImageResolver
 */
internal sealed class ImageKey {

    /**
     * Equality of keys depends on this resolver's own equals.
     */
    abstract val resolver: LinkEntityResolver

    /**
     * Determines if [other] is the same key as represented by this object.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ImageKey) return false
        // Keys match only within the same subtype; a ResolverKey never equals an
        // IndexedResolverKey, even with the same resolver.
        return when (this) {
            is ResolverKey -> {
                if (other !is ResolverKey) false else resolver == other.resolver
            }
            is IndexedResolverKey -> {
                if (other !is IndexedResolverKey) false else resolver == other.resolver &&
                    index == other.index
            }
        }
    }

    /**
     * Computes a hash consistent with [equals].
     */
    override fun hashCode(): Int {
        return when (this) {
            is ResolverKey -> resolver.hashCode()
            is IndexedResolverKey -> 31 * resolver.hashCode() + index
        }
    }

    /**
     * Identifies an image by resolver, where the resolver is either the default image resolver
     * or a resolver completely configured by the consumer.
     */
    class ResolverKey(override val resolver: LinkEntityResolver) : ImageKey()

    /**
     * Identifies an image by an image at index position [index] in a resolver, where the resolver
     * is either the default image resolver or a resolver completely configured by the consumer.
     */
    class IndexedResolverKey(val index: Int, override val resolver: LinkEntityResolver) : ImageKey()
}
