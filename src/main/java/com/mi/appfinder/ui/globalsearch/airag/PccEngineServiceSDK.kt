/*
 * Declares HostConfig, a kept data class pairing a regions string with a host.
 */
package com.mi.appfinder.ui.globalsearch.airag

import com.mi.appfinder.common.annotation.KeepAll

internal class PccEngineServiceSDK {

    @KeepAll
    data class HostConfig(val regions: String, val host: String)
}
