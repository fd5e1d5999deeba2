package io.branch.search.internal.workflow.action

import api.ActionHandler
import io.branch.search.internal.SessionState as DeviceInfo

/**
 * This delegate class returns current device information from given [DeviceInfo] object
 *
 * @param deviceInfo instance of [DeviceInfo]
 */
internal class DeviceInfoProvider(
    val deviceInfo: DeviceInfo
) : ActionHandler {
    override operator fun invoke(): Map<String, Any?> {
        // Read on every invocation; this provider keeps no copy.
        return deviceInfo.updatedDeviceInfo
    }
}
