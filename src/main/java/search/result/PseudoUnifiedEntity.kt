/*
 * Holds the identifying fields of one search result as a UnifiedEntity, with value equality over
 * all six fields.
 */
package search.result

import search.suggest.UnifiedEntity

class PseudoUnifiedEntity(
    val requestId: String,
    val resultId: Int,
    val entityId: String?,
    val packageId: String?,
    val shortcutId: String?,
    val userId: Long?
) : UnifiedEntity {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PseudoUnifiedEntity) {
            return false
        }
        if (requestId != other.requestId) return false
        if (resultId != other.resultId) return false
        if (entityId != other.entityId) return false
        if (packageId != other.packageId) return false
        if (shortcutId != other.shortcutId) return false
        if (userId != other.userId) return false
        return true
    }

    /**
     * Each step multiplies by 31 and adds the next field's hash, with 0 for a null field; for
     * example, requestId hash h and resultId 5 give 31*h+5 after the second step.
     */
    override fun hashCode(): Int {
        var _hashCode = requestId.hashCode()
        _hashCode = 31 * _hashCode + resultId.hashCode()
        _hashCode = 31 * _hashCode + (entityId?.hashCode() ?: 0)
        _hashCode = 31 * _hashCode + (packageId?.hashCode() ?: 0)
        _hashCode = 31 * _hashCode + (shortcutId?.hashCode() ?: 0)
        _hashCode = 31 * _hashCode + (userId?.hashCode() ?: 0)
        return _hashCode
    }

    /**
     * The printed label is PseudoUnifiedEntityImpl rather than the class name.
     */
    override fun toString(): String {
        return "PseudoUnifiedEntityImpl(requestId=$requestId, resultId=$resultId, entityId=$entityId, packageId=$packageId, shortcutId=$shortcutId, userId=$userId)"
    }
}
