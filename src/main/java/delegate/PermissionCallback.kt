package delegate

/**
 * Receives the result of a permission request that DelegateActivity made for the overlay window;
 * requested is false when the request was never shown (its grant results are then all 0s).
 */
fun interface PermissionCallback {
    fun onPermissionResult(requestCode: Int, requested: Boolean, permissions: Array<String?>?, grantResults: IntArray)
}
