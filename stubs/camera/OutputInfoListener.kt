// Stand-in for CameraX's output info listener (a camera device; camera-core is not served).
package camera

fun interface OutputInfoListener {
    fun onOutputInfo(info: OutputInfo)
}
