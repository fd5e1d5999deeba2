package app.dispatch2

/**
 * The camera's image capture use case.
 */
class AppConfig : UseCase()
