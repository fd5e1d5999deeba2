package io.branch.search.internal

/**
 * An error met inside the library, with its code, a message and the cause if there is one;
 * [BranchError.create] turns it into the error callers see.
 */
class LocalError(
    val errorCode: ErrorCode?,
    val errorMsg: String,
    val cause: Throwable? = null
) {
    constructor(errorCode: ErrorCode?, cause: Throwable? = null) :
        this(errorCode, cause?.message ?: errorCode?.name.orEmpty(), cause)

    fun errorMessage(): String = errorMsg

    override fun toString(): String = "LocalError($errorCode: $errorMsg)"

    enum class ErrorCode {
        INTERNAL_ERR,
        BAD_REQUEST_ERR,
        ILLEGAL_ARGS_ERR,
        UNAUTHORIZED_ERR,
        NOT_SUPPORTED_ERROR,
        NO_INTERNET_PERMISSION_ERR,
        BRANCH_NO_CONNECTIVITY_ERR,
        INTERNAL_SERVER_ERR,
        OPTED_OUT_OF_TRACKING,
        POST_PROCESSING_ERR,
        REQUEST_TIMED_OUT_ERR,
        REQUEST_CANCELED,
        ROUTING_ERR_UNABLE_TO_OPEN_APP,
        ROUTING_ERR_UNABLE_TO_OPEN_WEB_URL,
        ROUTING_ERR_UNABLE_TO_OPEN_PS,
        ROUTING_ERR_UNABLE_TO_COMPLETE_ACTION,
        CLIENT_NOT_INITIALIZED
    }
}
