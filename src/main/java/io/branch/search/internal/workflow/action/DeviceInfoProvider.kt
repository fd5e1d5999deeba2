package io.branch.search.internal.workflow.action

import api.ActionHandler
import io.branch.search.internal.SessionState

/**
 * This delegate class returns current device information from given [SessionState] object
 *
 * @param deviceInfo instance of [SessionState]
 */
internal class DeviceInfoProvider(
    val deviceInfo: SessionState
) : ActionHandler {
    override operator fun invoke(): Map<String, Any?> {
        // Read on every invocation; this provider keeps no copy.
        return deviceInfo.updatedDeviceInfo
    }
}
