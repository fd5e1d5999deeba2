// Stand-in for a Columbus ad SDK layout controller (the ad SDK is not rebuilt): it takes a position
// (DeferredTask kind 7) or a url with the executor to load it on (SwitchTask), and shows no ad.
package com.zeus.gmc.sdk.mobileads.layout.b

import java.util.concurrent.Executor

class c_2 {
    fun a(position: Int) {}

    fun a(url: String, executor: Executor) {}
}
