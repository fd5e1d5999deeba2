package delegate

/**
 * Posted on the default event bus to close every DelegateActivity.
 */
class FinishEvent
