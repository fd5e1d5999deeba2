package holders

/** Two references held for a task, both dropped when it is done. */
class ResourceHolder(@JvmField var primary: Any?, @JvmField var secondary: Any?)
