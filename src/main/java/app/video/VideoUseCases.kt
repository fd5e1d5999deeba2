package app.video

import app.dispatch2.UseCase

/**
 * The camera's video capture use case.
 */
class VideoCapture : UseCase()

object VideoUseCases {
    @JvmStatic
    fun isVideoCapture(useCase: UseCase): Boolean = useCase is VideoCapture
}
