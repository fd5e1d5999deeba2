// Stand-in for CameraX's wrapper of a camera's StreamConfigurationMap (CameraX is not served): it only
// holds the map that the output-size lookup (app.camera.compat.CompatHelper) reads.
package app.bridge

class StreamConfigWrapper(@JvmField val streamConfigurationMap: Any?)
