/*
 * Mutable holder whose four nullable fields mirror Result's constructor parameters.
 */
package api.result

data class Builder(
    var status: Long? = null,
    var message: String? = null,
    var errors: List<Any?>? = null,
    var content: String? = null
)
