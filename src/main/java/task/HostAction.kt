package task

import app.activity.ActivityHost
import app.permission.PermissionHelper
import app.permission2.PermissionResultListener

/**
 * An action run on an activity host, chosen by kind. Kind 4 asks the host for permissions (the
 * overlay window sends the request through its DelegateActivity) and hands the answer back to the
 * PermissionHelper under the same request code.
 */
class HostAction(val host: ActivityHost, val kind: Int) {
    fun requestPermissions(permissions: Array<String>, requestCode: Int, helper: PermissionHelper) {
        host.requestPermissions(permissions, requestCode, PermissionResultListener { granted, grantResults, _ ->
            helper.handleRequestResult(requestCode, granted, grantResults)
        })
    }
}
