// Stand-in for CameraX's use-case session binding (CameraX is not served; a device): the capture
// session it is bound to.
package app.camera

class SessionBinding(@JvmField val session: Any?)
