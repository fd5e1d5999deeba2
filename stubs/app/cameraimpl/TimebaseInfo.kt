// Stand-in for CameraX's timebase (CameraX is not served; a device): the clock that frame times
// are read against.
package app.cameraimpl

class TimebaseInfo(@JvmField val uptime: Boolean)
