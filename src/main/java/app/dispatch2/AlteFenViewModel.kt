package app.dispatch2

/**
 * The camera's preview use case.
 */
class AlteFenViewModel : UseCase()
