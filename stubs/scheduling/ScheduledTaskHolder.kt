// Stand-in for CameraX's scheduled-future cancel hook (CameraX is not served): the posted future
// and the handler it was posted to.
package scheduling

class ScheduledTaskHolder(@JvmField val future: Any?, @JvmField val handler: Any?)
