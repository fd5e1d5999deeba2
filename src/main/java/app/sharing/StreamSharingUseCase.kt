package app.sharing

import app.dispatch2.UseCase

/**
 * The camera use case that shares one stream between several use cases.
 */
class StreamSharingUseCase : UseCase()
