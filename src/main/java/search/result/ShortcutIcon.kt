/*
 * Identifies a shortcut icon by user id, package name and id, with value equality over those three
 * fields.
 */
package search.result

class ShortcutIcon(val usedId: Long, val packageName: String, val id: String) : ContactConstants() {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ShortcutIcon) {
            return false
        }
        if (packageName != other.packageName) return false
        if (usedId != other.usedId) return false
        if (id != other.id) return false
        return true
    }

    /**
     * Hashes in the same field order that equals compares them; the Long's hash folds its high and
     * low 32 bits together.
     */
    override fun hashCode(): Int {
        var _hashCode = packageName.hashCode()
        _hashCode = 31 * _hashCode + usedId.hashCode()
        _hashCode = 31 * _hashCode + id.hashCode()
        return _hashCode
    }

    override fun toString(): String {
        return "ShortcutIcon(packageName=$packageName, usedId=$usedId, id=$id)"
    }
}
