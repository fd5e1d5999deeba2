package api

/**
 * The HTTP method of a workflow's API call; the name is the method sent.
 */
enum class RequestType { GET, POST, PUT, PATCH, DELETE }
