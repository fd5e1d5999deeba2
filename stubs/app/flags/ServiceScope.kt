// Stand-in for the Google Measurement SDK's component scope (the SDK's internals are not served):
// what a component of the runtime reaches through its owner.
package app.flags

import android.content.Context
import com.google.android.gms.common.util.Clock

interface ServiceScope {
    val appContext: Context?
    val taskRunner: Clock
    val hints: Any?
    val monitor: SessionLogger
    val delegate: ServiceDelegate
}
