package feature.status

import requirements.LoadTask

/**
 * A feature that is missing required use cases.
 *
 * @property requiredUseCases The required use cases.
 * @property featureRequiring The feature that requires the use cases.
 */
data class UseCaseMissing(val requiredUseCases: String, val featureRequiring: LoadTask) :
    FeatureStatus
