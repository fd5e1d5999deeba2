package feature.status

import app.dispatch2.UseCase

/**
 * An unsupported use case.
 *
 * @property unsupportedUseCase The [UseCase] that is unsupported.
 */
data class UnsupportedUseCase(val unsupportedUseCase: UseCase) : FeatureStatus
