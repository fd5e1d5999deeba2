// Stand-in for the update a CameraX/measurement observer receives (camera-core is not served): any value.
package cameraimpl

typealias UpdateEvent = Any
