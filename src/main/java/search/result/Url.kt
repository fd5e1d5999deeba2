/*
 * Describes a URL with a result type, an optional fallback and extra parameters, compared by value
 * over all four.
 */
package search.result

class Url(
    val url: String,
    val resultType: String,
    val fallback: ContactConstants?,
    val extraParams: Map<*, *>
) : ContactConstants() {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Url) {
            return false
        }
        if (url != other.url) return false
        if (resultType != other.resultType) return false
        // The fallback is compared with its own equals, and extraParams with map equality, which
        // ignores entry order.
        if (fallback != other.fallback) return false
        if (extraParams != other.extraParams) return false
        return true
    }

    override fun hashCode(): Int {
        var _hashCode = url.hashCode()
        _hashCode = 31 * _hashCode + resultType.hashCode()
        // A null fallback contributes 0, so a Url without a fallback still hashes consistently
        // with equals.
        _hashCode = 31 * _hashCode + (fallback?.hashCode() ?: 0)
        _hashCode = 31 * _hashCode + extraParams.hashCode()
        return _hashCode
    }

    override fun toString(): String {
        return "Url(url=$url, resultType=$resultType, fallback=$fallback, extraParams=$extraParams)"
    }
}
