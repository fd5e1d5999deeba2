package feature.status

/** The outcome of resolving a camera feature group: supported, or why not. */
interface FeatureStatus
