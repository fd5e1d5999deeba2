package io.branch.search.internal.transport

import java.io.IOException

/**
 * A transport failure after which a request is not tried again.
 */
open class RetryableFailure(message: String) : IOException(message)

/**
 * The request was stopped because there is no unrestricted connection.
 */
class UnauthorizedException : RetryableFailure("No unrestricted connection")

/**
 * The request was stopped because the channel's network usage cap is reached.
 */
class NetworkLimitException : RetryableFailure("Network usage cap reached")
