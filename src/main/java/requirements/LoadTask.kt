package requirements

/** A camera feature that needs certain use cases bound before it can run. */
interface LoadTask
