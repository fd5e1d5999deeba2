// Firebase remote config's server error (firebase-config is refused by the registry).
package configerrors

class ServerException(val httpStatusCode: Int, val code: Int, message: String) : Exception(message)
