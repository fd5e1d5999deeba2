/*
 * Maps a local error's code to one fixed subclass of a sealed error type whose message is its
 * display text. The create function picks the subclass, keeps the local message only for internal
 * errors, and carries over the local error's cause. Each subclass has a constant message, so
 * callers can tell errors apart by type or by text. A missing code falls back to the unknown
 * error.
 */
package io.branch.search.internal

/**
 * Abstraction of all errors that can be reported.
 *
 * Sealed class; instances are created from a [LocalError] by [create].
 */
sealed class BranchError constructor(
    open val message: String
) {

    /**
     * Set by create after the error is built, from the local error's cause; stays null when the
     * local error carries none.
     */
    var cause: Throwable? = null

    /**
     * Returns only the message, so string forms of these errors show the text and never the class
     * name.
     */
    override fun toString(): String {
        return message
    }

            class UnknownError: BranchError("Unknown")
    class EmptyQueryError: BranchError("EmptyQuery")
    /**
     * The only subclass whose text embeds the local message; a message "x" yields the fixed
     * sentence followed by "(details: x)".
     */
    class InternalError(message: String): BranchError("An internal error was encountered. Please retry the request. (details: $message)")

    class BadRequestError: BranchError("Bad request.")
    class IllegalArgumentsError: BranchError("Illegal arguments.")
    class UnauthorizedError: BranchError("Unauthorized request.")
    class NoRegionalSupportError: BranchError("No regional support.")
    class OptedOutError : BranchError("Cannot do a network request, the user is opted out of tracking")
    class NoInternetPermissionError: BranchError("Poor network connectivity. Please try again later. Please make sure app has internet access permission")
    class NoConnectivityError: BranchError("Poor network connectivity. Please try again later. Please make sure app has internet access permission")
    class InternalServerError: BranchError("Unable to process your request now. An internal error happened. Please try later.")
    class PostProcessingError: BranchError("Failed during post processing.")

    class RequestTimedOutError: BranchError("Request to Branch server timed out. Please check your connection or try again later.")
    class RequestCanceledError: BranchError("Request was canceled due to new requests being scheduled before it could be completed.")

    class UnableToOpenAppError(): BranchError("Unable to open the destination application or its fallback url.")
    class UnableToOpenWebUrlError(): BranchError("Unable to open the web url associated with the app.")
    class UnableToOpenPlayStoreError(): BranchError("Unable to open the Google Play Store for the app.")
    class UnknownRoutingError(): BranchError("An unknown error happened. Unable to open the app.")
    class ClientNotInitializedError(): BranchError("BranchNavigatorClient is not initialized.")

    companion object {

        /**
         * Creates a [BranchError] subclass based on the error code of [localError].
         */
        fun create(localError: LocalError) : BranchError {

            // Used as an expression, this when must cover every error code plus null, so a new
            // enum constant without a branch fails compilation instead of falling through.
            val createdError : BranchError = when (localError.errorCode) {
                LocalError.ErrorCode.INTERNAL_ERR -> InternalError(localError.errorMsg)
                LocalError.ErrorCode.BAD_REQUEST_ERR -> BadRequestError()
                LocalError.ErrorCode.ILLEGAL_ARGS_ERR -> IllegalArgumentsError()
                LocalError.ErrorCode.UNAUTHORIZED_ERR -> UnauthorizedError()
                LocalError.ErrorCode.NOT_SUPPORTED_ERROR -> NoRegionalSupportError()
                LocalError.ErrorCode.NO_INTERNET_PERMISSION_ERR -> NoInternetPermissionError()
                LocalError.ErrorCode.BRANCH_NO_CONNECTIVITY_ERR -> NoConnectivityError()
                LocalError.ErrorCode.INTERNAL_SERVER_ERR -> InternalServerError()
                LocalError.ErrorCode.OPTED_OUT_OF_TRACKING -> OptedOutError()
                LocalError.ErrorCode.POST_PROCESSING_ERR -> PostProcessingError()
                LocalError.ErrorCode.REQUEST_TIMED_OUT_ERR -> RequestTimedOutError()
                LocalError.ErrorCode.REQUEST_CANCELED -> RequestCanceledError()

                LocalError.ErrorCode.ROUTING_ERR_UNABLE_TO_OPEN_APP -> UnableToOpenAppError()
                LocalError.ErrorCode.ROUTING_ERR_UNABLE_TO_OPEN_WEB_URL -> UnableToOpenWebUrlError()
                LocalError.ErrorCode.ROUTING_ERR_UNABLE_TO_OPEN_PS -> UnableToOpenPlayStoreError()
                LocalError.ErrorCode.ROUTING_ERR_UNABLE_TO_COMPLETE_ACTION -> UnknownRoutingError()
                LocalError.ErrorCode.CLIENT_NOT_INITIALIZED -> ClientNotInitializedError()
                null -> UnknownError()

            }
            // The cause is assigned after construction because no subclass constructor accepts
            // one; a null cause leaves the field null.
            createdError.cause = localError.cause
            return createdError
        }

    }

}
